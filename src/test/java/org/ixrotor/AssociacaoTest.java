/*
 * Checks how an Associacao, taken from an entity built from mocked classes, reports its
 * multiplicity, column and table names, ordering and description. Each test links paciente to
 * consulta with Modelo.associa, builds both entities through cria, and then asserts on the single
 * association of paciente. Several tests stub tags or flags after the Associacao exists and expect
 * the new values, so the getters are expected to read the facades at call time.
 */
package org.ixrotor;

import static org.ixrotor.Modelo.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.when;

import java.util.Iterator;

import org.andromda.metafacades.uml.AssociationEndFacade;
import org.andromda.metafacades.uml.ClassifierFacade;
import org.junit.Before;
import org.junit.Test;

public class AssociacaoTest {

	/**
	 * Rebuilt before every test, so association ends and stubs from one test never reach the next.
	 */
	private ClassifierFacade paciente;
	private ClassifierFacade consulta;

	@Before
	public void criaModelo() {
		// Constructing ModelUtils fills its static SQL type table (see TabelaTiposTest); without
		// it the BIGINT expected from the java.lang.Long identifiers would not be found.
		new ModelUtils();
		paciente = classe("exemplo.Paciente", atributo("codigo", "java.lang.Long", "identificador"));
		consulta = classe("exemplo.Consulta", atributo("codigo", "java.lang.Long", "identificador"),
				atributo("dataConsulta", "java.sql.Timestamp", "descritor"));
	}

	/**
	 * The destination entity is built before the origin; paciente is the only class with an
	 * association end, so next() returns the one made by associa.
	 */
	private Associacao cria(ClassifierFacade origem, ClassifierFacade destino) {
		ModelUtils.createEntidade(destino);
		return ModelUtils.createEntidade(origem).getAssociacoes().next();
	}

	@Test
	public void umParaMuitos() {
		associa(paciente, false, consulta, true, "consultas");
		Associacao associacao = cria(paciente, consulta);

		// Origin end single and destination end many: only isLista holds. The expected DT_CONSULTA
		// order matches the column name that consulta's descritor dataConsulta gets under the
		// naming in AtributoTest (dataNascimento gives DT_NASCIMENTO).
		assertTrue(associacao.isLista());
		assertFalse(associacao.isMuitosParaMuitos());
		assertFalse(associacao.isUmParaUm());
		assertEquals("CD_PACIENTE", associacao.getNomeColuna());
		assertEquals("CD_CONSULTA", associacao.getNomeColunaReferenciada());
		assertEquals("BIGINT", associacao.getTipoSql());
		assertEquals("CONSULTA", associacao.getNomeTabela());
		assertEquals("PACIENTE", associacao.getNomeTabelaReferenciada());
		assertEquals("DT_CONSULTA", associacao.getOrderBy());
		// With no descricao tag, the description falls back to the destination class name.
		assertEquals("Consulta", associacao.getDescricao());
	}

	@Test
	public void muitosParaMuitosPedeATabelaNaAssociacao() {
		AssociationEndFacade ponta = associa(paciente, true, consulta, true, "consultas");
		Associacao associacao = cria(paciente, consulta);

		assertTrue(associacao.isMuitosParaMuitos());
		assertFalse(associacao.isLista());
		// Both ends many and no nomeTabela tag yet: the getter must throw, and its message names
		// the two tables as CONSULTA+PACIENTE.
		try {
			associacao.getNomeTabelaMuitosParaMuitos();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("CONSULTA+PACIENTE"));
		}
		// The tag goes on the AssociationFacade shared by both ends, not on an end.
		tag(ponta.getAssociation(), "nomeTabela", "PACIENTE_CONSULTA");
		assertEquals("PACIENTE_CONSULTA", associacao.getNomeTabelaMuitosParaMuitos());
		// No schema tag is set, so the default scf is expected, the same default an Entidade
		// reports.
		assertEquals("scf", associacao.getNomeEsquemaMuitosParaMuitos());
	}

	@Test
	public void umParaUmSoComComposicaoOuAgregacao() {
		AssociationEndFacade ponta = associa(paciente, false, consulta, false, "consulta");
		Associacao associacao = cria(paciente, consulta);
		// Both ends single is not enough for isUmParaUm.
		assertFalse(associacao.isUmParaUm());

		// ponta.getOtherEnd() returns the destination mock, so this marks the destination end as a
		// composition.
		when(ponta.getOtherEnd().isComposition()).thenReturn(true);
		assertTrue(associacao.isUmParaUm());
		assertFalse(associacao.isLista());
	}

	@Test
	public void descricaoEOrdenacao() {
		AssociationEndFacade ponta = associa(paciente, false, consulta, true, "consultas");
		Associacao associacao = cria(paciente, consulta);

		// The descricao tag sits on the origin end and ordenacaoPadrao on the destination end;
		// both replace the defaults.
		tag(ponta, "descricao", "Consultas do paciente");
		tag(ponta.getOtherEnd(), "ordenacaoPadrao", "DT_CONSULTA DESC");
		assertEquals("Consultas do paciente", associacao.getDescricao());
		assertEquals("DT_CONSULTA DESC", associacao.getOrderBy());

		// The origin end still carries its descricao, yet "Consulta" is expected: a descricao
		// present on the destination end takes precedence, and when it is empty the class name is
		// used instead.
		tag(ponta.getOtherEnd(), "descricao", "");
		assertEquals("Consulta", associacao.getDescricao());
		tag(ponta.getOtherEnd(), "descricao", "Agenda");
		assertEquals("Agenda", associacao.getDescricao());
	}

	@Test
	public void soPontasNavegaveis() {
		AssociationEndFacade ponta = associa(paciente, false, consulta, true, "consultas");
		// A destination end that cannot be navigated drops the association from the entity
		// entirely.
		when(ponta.getOtherEnd().isNavigable()).thenReturn(false);

		Iterator<Associacao> associacoes = ModelUtils.createEntidade(paciente).getAssociacoes();
		assertFalse(associacoes.hasNext());
	}
}
