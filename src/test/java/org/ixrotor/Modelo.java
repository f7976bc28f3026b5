/*
 * Builds Mockito mocks of AndroMDA metafacades that the tests combine into a small UML model:
 * types, entity classes with attributes, tagged values, generalizations and associations.
 * Unstubbed methods keep Mockito's defaults (null, false, empty list), and the tests rely on this
 * for absent tags, stereotypes and generalizations. Every helper returns the mock it built, so
 * tests can keep stubbing it or nest the calls.
 */
package org.ixrotor;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Arrays;

import org.andromda.metafacades.uml.AssociationEndFacade;
import org.andromda.metafacades.uml.AssociationFacade;
import org.andromda.metafacades.uml.AttributeFacade;
import org.andromda.metafacades.uml.ClassifierFacade;
import org.andromda.metafacades.uml.GeneralizableElementFacade;
import org.andromda.metafacades.uml.ModelElementFacade;

/**
 * Mocks of the metafacade interfaces that stand for a model in the tests.
 */
class Modelo {

	static ClassifierFacade tipo(String nomeCompleto) {
		ClassifierFacade tipo = mock(ClassifierFacade.class);
		when(tipo.getFullyQualifiedName()).thenReturn(nomeCompleto);
		// The simple name comes from ModelUtils.getLast, so exemplo.PessoaFisica gives
		// PessoaFisica, as the description expected in EntidadeTest shows.
		when(tipo.getName()).thenReturn(ModelUtils.getLast(nomeCompleto));
		return tipo;
	}

	/**
	 * A class with the entidade stereotype; association ends are added by associa.
	 */
	static ClassifierFacade classe(String nomeCompleto, AttributeFacade... atributos) {
		ClassifierFacade classe = tipo(nomeCompleto);
		when(classe.hasStereotype("entidade")).thenReturn(true);
		when(classe.getAttributes()).thenReturn(Arrays.asList(atributos));
		// The list must be mutable: associa adds ends to it through getAssociationEnds(), and a
		// list from Arrays.asList would reject add.
		when(classe.getAssociationEnds()).thenReturn(new ArrayList<AssociationEndFacade>());
		return classe;
	}

	static AttributeFacade atributo(String nome, String tipo, String... esteriotipos) {
		AttributeFacade atributo = mock(AttributeFacade.class);
		when(atributo.getName()).thenReturn(nome);
		ClassifierFacade classifierFacade = tipo(tipo);
		when(atributo.getType()).thenReturn(classifierFacade);
		for (String esteriotipo : esteriotipos) {
			// Only the stereotypes listed here answer true; every other hasStereotype call returns
			// false.
			when(atributo.hasStereotype(esteriotipo)).thenReturn(true);
		}
		return atributo;
	}

	static <T extends ModelElementFacade> T tag(T elemento, String nome, Object valor) {
		// Stubbing the same name again replaces the value, which tests use to change a tag between
		// assertions.
		when(elemento.findTaggedValue(nome)).thenReturn(valor);
		return elemento;
	}

	static void generalizacoes(ClassifierFacade classe, GeneralizableElementFacade... pais) {
		// Only getAllGeneralizations is stubbed; tests that need getGeneralization stub it
		// themselves.
		when(classe.getAllGeneralizations()).thenReturn(Arrays.asList(pais));
	}

	/**
	 * A navigable association from origem to destino, as AndroMDA gives it: returns origem's end,
	 * whose other end is named nomeDestino and has destino as type.
	 */
	static AssociationEndFacade associa(ClassifierFacade origem, boolean origemMuitos, ClassifierFacade destino, boolean destinoMuitos, String nomeDestino) {
		AssociationEndFacade ponta = mock(AssociationEndFacade.class);
		AssociationEndFacade outra = mock(AssociationEndFacade.class);
		AssociationFacade associacao = mock(AssociationFacade.class);
		when(ponta.getType()).thenReturn(origem);
		when(ponta.getOtherEnd()).thenReturn(outra);
		when(ponta.isMany()).thenReturn(origemMuitos);
		when(ponta.getAssociation()).thenReturn(associacao);
		when(outra.getType()).thenReturn(destino);
		when(outra.getOtherEnd()).thenReturn(ponta);
		when(outra.getName()).thenReturn(nomeDestino);
		when(outra.isNavigable()).thenReturn(true);
		when(outra.isMany()).thenReturn(destinoMuitos);
		// The destination end's flags follow from the two counts: paciente single to consultas
		// many gives isMany2One true and isOne2One false, and both single gives isOne2One true.
		when(outra.isMany2One()).thenReturn(destinoMuitos && !origemMuitos);
		when(outra.isOne2One()).thenReturn(!destinoMuitos && !origemMuitos);
		when(outra.getAssociation()).thenReturn(associacao);
		// Only the origin receives the end, so the destination class has no associations of its
		// own.
		origem.getAssociationEnds().add(ponta);
		return ponta;
	}
}
