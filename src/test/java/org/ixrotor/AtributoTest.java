/*
 * Checks the column names, SQL types, sizes and masks that an Entidade gives each of its
 * attributes, and that an attribute with no type is refused. Attributes are expected back in
 * declaration order, and the tests walk them with next() in that order.
 */
package org.ixrotor;

import static org.ixrotor.Modelo.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.andromda.metafacades.uml.AttributeFacade;
import org.junit.Before;
import org.junit.Test;

public class AtributoTest {

	@Before
	public void criaTabelaTipos() {
		// Fills the static type table that the SQL types and default sizes come from.
		new ModelUtils();
	}

	@Test
	public void nomesDasColunas() {
		Entidade entidade = ModelUtils.createEntidade(classe("exemplo.Paciente", atributo("codigo", "java.lang.Long"),
				atributo("dataNascimento", "java.sql.Timestamp"), atributo("codigoAtivo", "java.lang.Boolean"),
				atributo("apelido", "java.lang.String"), tag(atributo("cpf", "java.lang.String"), "nomeColuna", "NR_CPF"),
				atributo("codigoRegistroAntecedenteFamiliar", "java.lang.Long")));

		List<String> colunas = new ArrayList<String>();
		for (Iterator<Atributo> iterator = entidade.getAtributos(); iterator.hasNext();) {
			colunas.add(iterator.next().getNomeColuna());
		}
		// Expected mapping: codigo takes CD_ and the class name, dataNascimento becomes
		// DT_NASCIMENTO, Boolean codigoAtivo gets BL_ and its whole name, apelido stays plain, the
		// nomeColuna tag wins for cpf, and the long name is shortened to CD_REG_ANT_FAM.
		assertEquals(Arrays.asList("CD_PACIENTE", "DT_NASCIMENTO", "BL_CODIGO_ATIVO", "APELIDO", "NR_CPF", "CD_REG_ANT_FAM"), colunas);
	}

	@Test
	public void tiposETamanhosSql() {
		// The tamanho, tamanhoExibicao and mascara tags replace the type defaults for this
		// attribute only.
		AttributeFacade observacao = atributo("observacao", "java.lang.String");
		tag(observacao, "tamanho", "100");
		tag(observacao, "tamanhoExibicao", "40");
		tag(observacao, "mascara", "AAA");
		Iterator<Atributo> atributos = ModelUtils.createEntidade(classe("exemplo.Ficha", atributo("nome", "java.lang.String"),
				observacao, atributo("idade", "java.lang.Integer"))).getAtributos();

		Atributo nome = atributos.next();
		// An untagged String uses the defaults: size 60 in SQL and on screen, and an empty mask.
		assertEquals("VARCHAR(60)", nome.getTipoTamanhoSql());
		assertEquals("60", nome.getTamanhoExibicao());
		assertEquals("", nome.getMascara());

		Atributo outro = atributos.next();
		assertEquals("VARCHAR(100)", outro.getTipoTamanhoSql());
		assertEquals("100", outro.getTamanho());
		assertEquals("40", outro.getTamanhoExibicao());
		assertEquals("AAA", outro.getMascara());

		Atributo idade = atributos.next();
		// Integer takes no size in its SQL type (isSuportaTamanho is false for it), but it still
		// has a display size of 6 and a default mask.
		assertEquals("INTEGER", idade.getTipoTamanhoSql());
		assertEquals("6", idade.getTamanhoExibicao());
		assertEquals("99999999999", idade.getMascara());
	}

	@Test(expected = RuntimeException.class)
	public void atributoSemTipoERecusado() {
		AttributeFacade semTipo = atributo("valor", "java.lang.Long");
		// The type is stubbed to null after the mock is built, so createEntidade must throw while
		// reading the attribute.
		when(semTipo.getType()).thenReturn(null);
		ModelUtils.createEntidade(classe("exemplo.Conta", semTipo));
	}
}
