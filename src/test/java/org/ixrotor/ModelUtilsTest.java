/*
 * Calls ModelUtils helpers directly: SQL name shortening and column naming, the import list
 * gathered from attributes, associations and operations, and the HTML input tags and labels made
 * for form fields. Only the last test needs an instance, because generateTag is called on one.
 */
package org.ixrotor;

import static org.ixrotor.Modelo.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.andromda.metafacades.uml.ClassifierFacade;
import org.andromda.metafacades.uml.OperationFacade;
import org.andromda.metafacades.uml.ParameterFacade;
import org.junit.Test;

public class ModelUtilsTest {

	@Test
	public void regrasDosNomesSql() {
		// 30 characters: unchanged.
		assertEquals("CD_REGISTRO_ANTECEDENTE_FAMILI", ModelUtils.getShortSqlName("CD_REGISTRO_ANTECEDENTE_FAMILI"));
		// Each word is cut to three letters, giving 31 characters (AAA_ seven times plus HHH),
		// which is then cut to 30, ending in HH.
		assertEquals("AAA_BBB_CCC_DDD_EEE_FFF_GGG_HH", ModelUtils.getShortSqlName("AAAA_BBBB_CCCC_DDDD_EEEE_FFFF_GGGG_HHHH"));
		// With no underscores there are no words to shorten, so the name is simply cut to its
		// first 30 characters.
		assertEquals("REGISTROANTECEDENTEFAMILIARDOP", ModelUtils.getShortSqlName("REGISTROANTECEDENTEFAMILIARDOPACIENTE"));
		// The capital run URL stays one word instead of splitting into U_R_L.
		assertEquals("CODIGO_URL", ModelUtils.attributeName2columnName("codigoURL"));
		assertEquals("NM_PESSOA", ModelUtils.getDefaultColumnName("Pessoa", "NOME", "java.lang.String"));
	}

	@Test
	public void importsDosAtributosAssociacoesEOperacoes() {
		// String, byte[] and int are expected to be left out, and the array type Anexo[] is listed
		// as exemplo.Anexo.
		ClassifierFacade paciente = classe("exemplo.Paciente", atributo("nome", "java.lang.String"), atributo("foto", "byte[]"),
				atributo("anexos", "exemplo.Anexo[]"), atributo("nascimento", "java.sql.Timestamp"));
		associa(paciente, false, classe("exemplo.Consulta"), true, "consultas");
		OperationFacade operacao = mock(OperationFacade.class);
		ClassifierFacade retorno = tipo("java.math.BigDecimal");
		when(operacao.getReturnType()).thenReturn(retorno);
		ParameterFacade filtro = mock(ParameterFacade.class);
		ParameterFacade quantidade = mock(ParameterFacade.class);
		ClassifierFacade tipoFiltro = tipo("exemplo.Filtro");
		ClassifierFacade tipoQuantidade = tipo("int");
		when(filtro.getType()).thenReturn(tipoFiltro);
		when(quantidade.getType()).thenReturn(tipoQuantidade);
		when(operacao.getParameters()).thenReturn(Arrays.asList(filtro, quantidade));
		when(paciente.getOperations()).thenReturn(Arrays.asList(operacao));

		List<Object> imports = new ArrayList<Object>();
		for (Iterator iterator = ModelUtils.getAllImports(paciente); iterator.hasNext();) {
			imports.add(iterator.next());
		}
		// Order: attribute types, then association destinations, then each operation's return type
		// followed by its parameter types.
		assertEquals(Arrays.asList("exemplo.Anexo", "java.sql.Timestamp", "exemplo.Consulta", "java.math.BigDecimal", "exemplo.Filtro"), imports);
	}

	@Test
	public void tagsERotulosDoFormulario() {
		ModelUtils modelUtils = new ModelUtils();
		ClassifierFacade paciente = classe("exemplo.Paciente", tag(atributo("nome", "java.lang.String"), "descricaoAtributo", "Nome do paciente"),
				atributo("ativo", "java.lang.Boolean"));
		associa(paciente, false, classe("exemplo.Consulta"), true, "consultas");
		Entidade entidade = ModelUtils.createEntidade(paciente);
		Iterator<Atributo> atributos = entidade.getAtributos();
		Atributo nome = atributos.next();
		Atributo ativo = atributos.next();
		Associacao consultas = entidade.getAssociacoes().next();

		// A String becomes a text input and a Boolean a checkbox; an association also gets a '...'
		// button. The field appears as instance.name, not as a name attribute.
		assertEquals("<input  type='text' paciente.nome  value='' />", modelUtils.generateTag(nome));
		assertEquals("<input  type='checkbox' paciente.ativo  value='' />", modelUtils.generateTag(ativo));
		assertEquals("<input  type='text' paciente.consultas  value='' /><input type='button' value='...'>", modelUtils.generateTag(consultas));
		assertEquals("<input  type='checkbox' ficha.pronta  value='' />", modelUtils.generateTag("ficha", "pronta", "boolean"));
		// The label is the descricaoAtributo tag when present; otherwise it is the attribute or
		// association end name.
		assertEquals("Nome do paciente", ModelUtils.generateLabel(nome));
		assertEquals("ativo", ModelUtils.generateLabel(ativo));
		assertEquals("consultas", ModelUtils.generateLabel(consultas));
	}
}
