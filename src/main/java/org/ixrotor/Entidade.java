/*
 * Wraps one model classifier as a generator entity. At construction it wraps its own attributes as
 * Atributo and its qualifying association ends as Associacao, collects the type names to import,
 * and registers itself in GerenciadorEntidades under its fully qualified name. Later queries
 * derive table, schema and sequence names from tagged values with defaults, and find the
 * identifier and descriptor attributes by stereotype, searching one generalization when the class
 * itself has none. Associacao and Atributo call back into this class and the registry, so related
 * entities must be constructed before their names are looked up.
 */
package org.ixrotor;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import org.andromda.metafacades.uml.AssociationEndFacade;
import org.andromda.metafacades.uml.AttributeFacade;
import org.andromda.metafacades.uml.ClassifierFacade;

public class Entidade {
	private static final String NOME_TABELA_TAG_VALUE 	= "nomeTabela";
	private static final String SQL_SCHEMA_TAG_VALUE 	= "sqlSchema";
	private static final String NOME_SEQUENCE_TAG_VALUE	= "nomeSequence";
	private static final String IDENTIFICADOR_ESTERIOTIPO = "identificador";
	private static final String DESCRITOR_ESTERIOTIPO   = "descritor";
	private static final String ENTIDADE_ESTERIOTIPO    = "entidade";
	private static final String ENTIDADE_WS_ESTERIOTIPO    = "entidadeWS";
	private static final String DESCRICAO_TAG_VALUE = "descricao";
	private static final String NOME_ESQUEMA_TAG_VALUE	= "nomeEsquema";
	
	private ClassifierFacade entity;
	/**
	 * Fully qualified type names to import, computed once in the constructor.
	 */
	private Collection<String> imports;
	private LinkedList<Atributo> atributos = new LinkedList<Atributo>();
	private LinkedList<Associacao> associacoes = new LinkedList<Associacao>();
	
	public String getDescricao() {
		String descricao = (String) getEntity().findTaggedValue(DESCRICAO_TAG_VALUE);
		if(descricao==null || "".equals(descricao))
			return getNome();
		else
			return descricao;
	}
	
	public String getNome() {
		return getEntity().getName();
	}

	public String getNomeCompleto() {
		return getEntity().getFullyQualifiedName();
	}

	/**
	 * Order matters: attributes and associations are loaded before imports are computed, and
	 * registration comes last, so the entity becomes visible to lookups only once it is fully
	 * loaded.
	 */
	public Entidade(ClassifierFacade classifierFacade) {
		setEntity(classifierFacade);
		loadAtributos();
		loadAssociacoes();
		setImports(getAllImports());
		GerenciadorEntidades.getInstance().addEntidade(this);
	}
	
	public Iterator<Atributo> getAtributos() {
		return atributos.iterator();
	}

	public Iterator<Associacao> getAssociacoes() {
		return associacoes.iterator();
	}
	
	/**
	 * Each wrapped attribute gets this entity as owner, so its default column name can use this
	 * table.
	 */
	private void loadAtributos(ClassifierFacade classifierFacadeLocal) {
		Iterator<AttributeFacade> iterator = classifierFacadeLocal.getAttributes().iterator();
		while(iterator.hasNext()) {
			AttributeFacade attributeFacade = iterator.next();
			Atributo atributo = new Atributo(attributeFacade);
			atributo.setEntidade(this);
			atributos.add(atributo);
		}
	}
	
	private void loadAtributos() {
		loadAtributos(getEntity());
	}
	
	/**
	 * An end is kept only when its opposite end is navigable and its type carries the entidade or
	 * entidadeWS stereotype; other ends are skipped.
	 */
	private void loadAssociacoes() {
		Iterator<AssociationEndFacade> iterator = getEntity().getAssociationEnds().iterator();
		while(iterator.hasNext()) {
			AssociationEndFacade associationEndFacade = iterator.next();
			if(associationEndFacade.getOtherEnd().isNavigable()) {
				if(associationEndFacade.getType().hasStereotype(ENTIDADE_ESTERIOTIPO) || associationEndFacade.getType().hasStereotype(ENTIDADE_WS_ESTERIOTIPO)) {
					Associacao associacao = new Associacao(associationEndFacade);
					associacao.setEntidade(this);
					associacoes.add(associacao);
				}
			}
		}
	}
	
	/**
	 * Builds a fresh Entidade on each call for every specialization stereotyped entidade
	 * (entidadeWS is not checked); each construction registers itself, replacing any earlier entry
	 * with the same name.
	 */
	public Iterator<Entidade> getSubClasses() {
		LinkedList<Entidade> listaSubClasses = new LinkedList<Entidade>();
    	Iterator specializations = getEntity().getSpecializations().iterator();
    	while(specializations.hasNext()) {
    		ClassifierFacade specialization = (ClassifierFacade) specializations.next();
    		if(specialization.hasStereotype(ENTIDADE_ESTERIOTIPO)) {
    			listaSubClasses.add(new Entidade(specialization));
    		}
    	}
    	return listaSubClasses.iterator();
    }
	
	public Iterator<String> getInports() {
		return getImports().iterator();
	}
	
	/**
	 * The LinkedHashSet drops duplicates while keeping first-seen order: attribute types, then the
	 * opposite-end types of every association end (unfiltered, unlike loadAssociacoes), then the
	 * superclass. Names accepted by ModelUtils.isTipoPrimitivo are left out.
	 */
	private Collection<String> getAllImports() {
		LinkedHashSet<String> listaImports = new LinkedHashSet<String>();
		Iterator iteratorAttributes = getEntity().getAttributes().iterator();
		while(iteratorAttributes.hasNext()) {
			AttributeFacade attributeFacade = (AttributeFacade) iteratorAttributes.next();
			String sImport = attributeFacade.getType().getFullyQualifiedName();
			if(!ModelUtils.isTipoPrimitivo(sImport)) {
				listaImports.add(sImport);
			}
		}
		
		Iterator iteratorRelations = getEntity().getAssociationEnds().iterator();
		while(iteratorRelations.hasNext()) {
			AssociationEndFacade associationEndFacade = (AssociationEndFacade) iteratorRelations.next();
			String sImport = associationEndFacade.getOtherEnd().getType().getFullyQualifiedName();
			if(!ModelUtils.isTipoPrimitivo(sImport)) {
				listaImports.add(sImport);
			}
		}
		
		if(getEntity().getGeneralization()!=null) {
			listaImports.add(getEntity().getGeneralization().getFullyQualifiedName());
		}
		
		return listaImports;
	}
	
	public ClassifierFacade getEntity() {
		return entity;
	}

	private void setEntity(ClassifierFacade classifierFacade) {
		this.entity = classifierFacade;
	}
	
	/**
	 * Both the tagged name and the name derived from the class name pass through
	 * ModelUtils.getShortSqlName.
	 */
	public String getNomeTabela() {	
		String nomeTabela = (String)entity.findTaggedValue(NOME_TABELA_TAG_VALUE);
		if(nomeTabela==null) {
			return ModelUtils.getShortSqlName(ModelUtils.attributeName2columnName(getEntity().getName()));
		} else {
			return ModelUtils.getShortSqlName(nomeTabela);
		}
	}
	
	/**
	 * A tagged schema is shortened; without one, the fixed default is returned.
	 */
	public String getNomeEsquema() {
		String nomeEsquema = (String)entity.findTaggedValue(NOME_ESQUEMA_TAG_VALUE);
		if(nomeEsquema==null) {
			return "scf";
		} else {
			return ModelUtils.getShortSqlName(nomeEsquema);
		}
	}

	/**
	 * Raw sqlSchema tag, or null when it is absent.
	 */
	public String getSqlSchema() {
		return (String)entity.findTaggedValue(SQL_SCHEMA_TAG_VALUE);
	}
	
	public boolean hasSuperClasse() {
		if(getEntity().getGeneralization() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Registry lookup by superclass name; gives null when that superclass has not been registered.
	 */
	public Entidade getSuperClasse() {
		return GerenciadorEntidades.getInstance().getEntidade(getSuperClasseName());
	}

	public String getSuperClasseName() {
		if(hasSuperClasse()) {
			return getEntity().getGeneralization().getFullyQualifiedName();
		}
		return "";
	}
	
	public Atributo getIdentificador() {
		return getIdentificador(getEntity());
	}
	
	public Atributo getDescritor() {
		return getDescritor(getEntity());
	}
	
	/**
	 * Searches the class's own attributes first; if none carries the identificador stereotype,
	 * only the first ClassifierFacade among all generalizations is searched before the loop stops.
	 * Throws when no identifier is found. A new Atributo is built on every call and owned by this
	 * entity even when found in a superclass, so its default column name uses this entity's table.
	 */
	public Atributo getIdentificador(ClassifierFacade classe) {
		AttributeFacade attributeFacade = procuraAtributoPorEsteriotipo(classe, IDENTIFICADOR_ESTERIOTIPO);
		
		if(attributeFacade==null) {
			Iterator iterator = classe.getAllGeneralizations().iterator();
			while(iterator.hasNext()) {
				Object object = iterator.next();
				if(object instanceof ClassifierFacade) {
					ClassifierFacade classifierFacade = (ClassifierFacade) object;
					attributeFacade = procuraAtributoPorEsteriotipo(classifierFacade, IDENTIFICADOR_ESTERIOTIPO);
					break;
				}
			}
		}
		
		if(attributeFacade==null) {
			throw new RuntimeException("Identificador não definido para a classe:"+classe.getName());
		}
		
		Atributo atributo = new Atributo(attributeFacade);
		atributo.setEntidade(this);
		
		return atributo;
	}
	
	/**
	 * Same search as getIdentificador, but for the descritor stereotype, and it returns null
	 * instead of throwing when none is found.
	 */
	public Atributo getDescritor(ClassifierFacade classe) {
		AttributeFacade attributeFacade = procuraAtributoPorEsteriotipo(classe, DESCRITOR_ESTERIOTIPO);
		
		if(attributeFacade==null) {
			Iterator iterator = classe.getAllGeneralizations().iterator();
			while(iterator.hasNext()) {
				Object object = iterator.next();
				if(object instanceof ClassifierFacade) {
					ClassifierFacade classifierFacade = (ClassifierFacade) object;
					attributeFacade = procuraAtributoPorEsteriotipo(classifierFacade, DESCRITOR_ESTERIOTIPO);
					break;
				}
			}
		}
		
		Atributo atributo = null;
		if (attributeFacade != null)
		{
			atributo = new Atributo(attributeFacade);
			atributo.setEntidade(this);
		}
		
		return atributo;
	}
	
	/**
	 * Returns the first attribute in model order that carries the stereotype, skipping null
	 * entries.
	 */
	private AttributeFacade procuraAtributoPorEsteriotipo(ClassifierFacade classe, String esteriotipo) {
		Iterator<AttributeFacade> iterator = classe.getAttributes().iterator();
		while(iterator.hasNext()) {
			AttributeFacade attributeFacade = iterator.next();
			if(attributeFacade!=null) {
				if(attributeFacade.hasStereotype(esteriotipo)) {
					return attributeFacade;
				}
			}
		}
		return null;
	}

	/**
	 * Without a nomeSequence tag the name is SQ_ followed by the table name, so a table PESSOA
	 * gives SQ_PESSOA; a tagged name is returned as written.
	 */
	public String getNomeSequence() {
		String nomeSequence = (String)entity.findTaggedValue(NOME_SEQUENCE_TAG_VALUE);
		if(nomeSequence==null) {
			// Não trunca o nome da sequence porque ele é montado sobre o nome da tabela que já foi truncado
			return "SQ_"+getNomeTabela();
		} else {
			return nomeSequence;
		}
	}

	public String getNomeInstancia() {
		return ModelUtils.firstLower(getEntity().getName());
	}

	public String getTipo() {
		return ModelUtils.getLast(getEntity().getFullyQualifiedName());
	}

	public Collection<String> getImports() {
		return imports;
	}

	private void setImports(Collection<String> imports) {
		this.imports = imports;
	}
	
	/**
	 * An entity counts as cancellable when one of its own loaded attributes is named exactly
	 * ativo.
	 */
	public boolean isCancelavel() {
		return hasAtributo("ativo");
	}
	
	private boolean hasAtributo(String nomeAtributo) {
		Iterator<Atributo> iterator = getAtributos();
		while(iterator.hasNext()) {
			Atributo atributo = iterator.next();
			if(nomeAtributo.equals(atributo.getNome())) {
				return true;
			}
		}
		return false;
	}
}
