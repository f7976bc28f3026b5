/*
 * Checks what an Entidade derives from a mocked entity class: table, sequence, schema, description
 * and instance names, imports, the identifier and descritor looked up through generalizations, and
 * superclass and subclass links. Names come from the class name unless the class carries tagged
 * values, which replace them. Each test wires its model with Modelo before calling
 * ModelUtils.createEntidade.
 */
package org.ixrotor;

import static org.ixrotor.Modelo.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.andromda.metafacades.uml.ClassifierFacade;
import org.andromda.metafacades.uml.GeneralizableElementFacade;
import org.junit.Before;
import org.junit.Test;

public class EntidadeTest {

	@Before
	public void criaTabelaTipos() {
		new ModelUtils();
	}

	@Test
	public void nomesDerivadosDaClasse() {
		ClassifierFacade classe = classe("exemplo.PessoaFisica", atributo("ativo", "java.lang.Boolean"),
				atributo("telefone", "exemplo.Telefone"), atributo("idade", "int"));
		associa(classe, false, classe("exemplo.Endereco"), true, "enderecos");
		ClassifierFacade pessoa = tipo("exemplo.Pessoa");
		when(classe.getGeneralization()).thenReturn(pessoa);

		Entidade entidade = ModelUtils.createEntidade(classe);

		// PessoaFisica is split at the capital into PESSOA_FISICA, and the sequence adds SQ_. With
		// no tags, the schema defaults to scf and sqlSchema is null. The instance name lowercases
		// the first letter.
		assertEquals("PESSOA_FISICA", entidade.getNomeTabela());
		assertEquals("SQ_PESSOA_FISICA", entidade.getNomeSequence());
		assertEquals("scf", entidade.getNomeEsquema());
		assertNull(entidade.getSqlSchema());
		assertEquals("PessoaFisica", entidade.getDescricao());
		assertEquals("pessoaFisica", entidade.getNomeInstancia());
		// Of the two name tests, only this class has an ativo attribute, and only this one expects
		// isCancelavel to be true.
		assertTrue(entidade.isCancelavel());
		// Imports are listed in this order: attribute types, then the association destination,
		// then the superclass. The primitive int is left out.
		assertEquals(Arrays.asList("java.lang.Boolean", "exemplo.Telefone", "exemplo.Endereco", "exemplo.Pessoa"),
				new ArrayList<String>(entidade.getImports()));
	}

	@Test
	public void nomesDasTaggedValues() {
		ClassifierFacade classe = classe("exemplo.Registro", atributo("texto", "java.lang.String"));
		tag(classe, "nomeTabela", "REGISTRO_ANTECEDENTE_FAMILIAR_DO_PACIENTE");
		tag(classe, "nomeSequence", "SQ_REGISTRO");
		tag(classe, "nomeEsquema", "saude");
		tag(classe, "sqlSchema", "saude_sql");
		tag(classe, "descricao", "Registro do paciente");

		Entidade entidade = ModelUtils.createEntidade(classe);

		// The nomeTabela tag is still shortened: each word is cut to three letters, so
		// REGISTRO_ANTECEDENTE_FAMILIAR_DO_PACIENTE becomes REG_ANT_FAM_DO_PAC. The other tags are
		// used as given.
		assertEquals("REG_ANT_FAM_DO_PAC", entidade.getNomeTabela());
		assertEquals("SQ_REGISTRO", entidade.getNomeSequence());
		assertEquals("saude", entidade.getNomeEsquema());
		assertEquals("saude_sql", entidade.getSqlSchema());
		assertEquals("Registro do paciente", entidade.getDescricao());
		assertFalse(entidade.isCancelavel());
	}

	@Test
	public void identificadorEDescritorDaClasseOuDaPrimeiraSuperclasse() {
		ClassifierFacade pessoa = classe("exemplo.Pessoa", atributo("codigo", "java.lang.Long", "identificador"),
				atributo("nome", "java.lang.String", "descritor"));
		ClassifierFacade medico = classe("exemplo.Medico", atributo("crm", "java.lang.String", "descritor"));
		generalizacoes(medico, pessoa);

		Entidade entidade = ModelUtils.createEntidade(medico);

		// The identifier is inherited from Pessoa, but its column is named after Medico
		// (CD_MEDICO); the class's own descritor crm beats the superclass's nome.
		assertEquals("codigo", entidade.getIdentificador().getNome());
		assertEquals("CD_MEDICO", entidade.getIdentificador().getNomeColuna());
		assertEquals("crm", entidade.getDescritor().getNome());
		assertEquals("nome", ModelUtils.createEntidade(pessoa).getDescritor().getNome());
	}

	@Test
	public void semIdentificadorParaESemDescritorDaNull() {
		ClassifierFacade avulso = classe("exemplo.Avulso", atributo("texto", "java.lang.String"));
		// Only the first generalization is searched.
		generalizacoes(avulso, classe("exemplo.Base"), classe("exemplo.Raiz", atributo("codigo", "java.lang.Long", "identificador"),
				atributo("nome", "java.lang.String", "descritor")));
		Entidade entidade = ModelUtils.createEntidade(avulso);

		// Base, the first generalization, has neither attribute, so the descritor is null, while a
		// missing identifier throws an error whose message ends with the class name.
		assertNull(entidade.getDescritor());
		try {
			entidade.getIdentificador();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().endsWith("Avulso"));
		}
	}

	@Test
	public void heranca() {
		ClassifierFacade pessoa = classe("exemplo.Pessoa");
		ClassifierFacade paciente = classe("exemplo.Paciente");
		// nota is a plain type without the entidade stereotype, so it is expected to be left out
		// of the subclasses.
		ClassifierFacade nota = tipo("exemplo.Nota");
		when(paciente.getGeneralization()).thenReturn(pessoa);
		when(pessoa.getSpecializations()).thenReturn(Arrays.<GeneralizableElementFacade>asList(paciente, nota));

		Entidade superClasse = ModelUtils.createEntidade(pessoa);
		Entidade subClasse = ModelUtils.createEntidade(paciente);

		assertFalse(superClasse.hasSuperClasse());
		assertEquals("", superClasse.getSuperClasseName());
		assertTrue(subClasse.hasSuperClasse());
		// assertSame requires that building pessoa again for the subclass gives back the Entidade
		// created earlier.
		assertSame(superClasse, subClasse.getSuperClasse());
		Iterator<Entidade> subClasses = superClasse.getSubClasses();
		assertEquals("exemplo.Paciente", subClasses.next().getNomeCompleto());
		assertFalse(subClasses.hasNext());
	}
}
