/*
 * Wraps one end of a model association together with its opposite end, and answers what a
 * generator needs about the relationship: multiplicity, composition or aggregation, cascade,
 * ordering, description, and the table, schema and column names for SQL. Most name lookups first
 * read a tagged value on an end, on the association or on the related type. When the tag is absent
 * they fall back to defaults taken from the related Entidade, fetched from the
 * GerenciadorEntidades registry by fully qualified type name. Those fallbacks need the related
 * type's Entidade to have been built and registered before they are called.
 */
package org.ixrotor;

import org.andromda.metafacades.uml.AssociationEndFacade;
import org.andromda.metafacades.uml.ClassifierFacade;

public class Associacao {
	
	private static final String ORDENACAO_PADRAO 		= "ordenacaoPadrao";
	private static final String CASCADE 				= "cascade";
	
	public static final String AGREGACAO_TAG_VALUE 		= "agregacao";
	
	// Tagged Values...
	public static final String NOME_TABELA_TAG_VALUE	= "nomeTabela";
	public static final String NOME_COLUNA_TAG_VALUE	= "nomeColuna";
	public static final String DESCRICAO_TAG_VALUE		= "descricao";
	private static final String NOME_ESQUEMA_TAG_VALUE	= "nomeEsquema";
	private static final String ATRIBUTO_UNICO			= "unico";	
	
	/**
	 * The end this object was built from; fixed by the constructor, since its setter is private.
	 */
	private AssociationEndFacade associationEnd;
	/**
	 * Opposite end of associationEnd, taken once in the constructor; most queries about the
	 * related type, its multiplicity and its tags go through it.
	 */
	private AssociationEndFacade associationTarget;
	/**
	 * Owning entity, set by Entidade.loadAssociacoes after construction and null until then.
	 */
	private Entidade entidade;	
		
	public Associacao(AssociationEndFacade associationEnd) {
		setAssociationEnd(associationEnd);
		setAssociationTarget(getAssociationEnd().getOtherEnd());
	}

	/**
	 * Whether the link is required is read from the opposite end, not from the end this object
	 * wraps.
	 */
	public boolean isObrigatorio() {
		return getAssociationTarget().isRequired();
	}

	/**
	 * Composition and aggregation are checked on the wrapped end here, unlike isUmParaUm, which
	 * checks the opposite end.
	 */
	public boolean isComposicao() {
		return getAssociationEnd().isComposition();
	}

	public boolean isAgregacao() {
		return getAssociationEnd().isAggregation();
	}

	/**
	 * Returns the raw cascade tagged value of the opposite end, or null when it is not set.
	 */
	public String getCascade() {
		return (String) getAssociationTarget().findTaggedValue(CASCADE);
	}
	
	/**
	 * True only when the opposite end is one-to-one and is itself a composition or an aggregation;
	 * a plain one-to-one link gives false.
	 */
	public boolean isUmParaUm() {
		if(getAssociationTarget().isOne2One() && 
		(getAssociationTarget().isComposition() || getAssociationTarget().isAggregation())) {
			return true;
		}		
		return false;
	}

	public boolean isLista() {
		return getAssociationTarget().isMany2One();
	}

	/**
	 * Both ends must be many; one-to-many in either direction gives false.
	 */
	public boolean isMuitosParaMuitos() {
		if(getAssociationEnd().isMany() && getAssociationTarget().isMany()) {
			return true;
		}
		
		return false;
	}

	/**
	 * Returns the ordenacaoPadrao tag of the opposite end as written. Only when that tag is absent
	 * does it fall back to the related entity's descriptor column, shortened by
	 * ModelUtils.getShortSqlName, or null when that entity has no descriptor; this fallback
	 * requires the related type to be registered.
	 */
	public String getOrderBy() {
		String orderBy = (String) getAssociationTarget().findTaggedValue(ORDENACAO_PADRAO);
		if(orderBy==null) {
			ClassifierFacade classifierFacade = getAssociationTarget().getType();
			Atributo atributo = GerenciadorEntidades.getInstance().getEntidade(classifierFacade.getFullyQualifiedName()).getDescritor();
			if(atributo!=null) {
				return ModelUtils.getShortSqlName(atributo.getNomeColuna());
			}
		}
		return orderBy;
	}

	public String getNomeTabelaMuitosParaMuitos() {
		// The join table name must be given as a nomeTabela tag on the association itself; without
		// it generation stops with a RuntimeException naming both tables involved.
		String nome = (String) getAssociationTarget().getAssociation().findTaggedValue(NOME_TABELA_TAG_VALUE);
		if(nome!=null) {
			return nome;
		} else {
			throw new RuntimeException("\nERRO! Defina o nome da tabela do relacionamento:"+getNomeTabela()+"+"+getNomeTabelaReferenciada()+"\n  "+
								"Utilize a Tagged Value:"+NOME_TABELA_TAG_VALUE+"\n");
		}
	}

	public String getNomeEsquemaMuitosParaMuitos() {
		// Schema of the join table: the nomeEsquema tag on the association, else the fixed default
		// from getEsquemaPadrao.
		String nome = (String) getAssociationTarget().getAssociation().findTaggedValue(NOME_ESQUEMA_TAG_VALUE);
		if(nome!=null) {
			return nome;
		} else {
			return getEsquemaPadrao();
		}
	}

	public String getDescricao() {
		// Description is looked up in order: the opposite end's tag, the wrapped end's tag, then
		// the related entity's description. An empty tag also triggers the entity fallback; if
		// that entity is not registered, the empty or null tag value is returned.
		String descricao = (String)getAssociationTarget().findTaggedValue(DESCRICAO_TAG_VALUE);
		if(descricao == null) descricao = (String) getAssociationEnd().findTaggedValue(DESCRICAO_TAG_VALUE);
		if(descricao == null || "".equals(descricao)) {
			ClassifierFacade classifierFacade = getAssociationTarget().getType();
			Entidade entidade = GerenciadorEntidades.getInstance().getEntidade(classifierFacade.getFullyQualifiedName());
			if(entidade!=null)
				return entidade.getDescricao();
		}
		return descricao;
	}

	public String getNome() {
		return getAssociationTarget().getName();
	}
	
	public String getTipoTamanhoSql() {
		// Foreign key columns get a fixed type chosen by database: BIGINT when ModelUtils.TIPO_BD
		// equals BD_PGSQL, NUMBER(13) otherwise.
		if(ModelUtils.BD_PGSQL.equals(ModelUtils.TIPO_BD)) {
			return "BIGINT";
		} else {
			return "NUMBER(13)";
		}
	}
	
	public String getTipo() {
		return ModelUtils.getLast(getAssociationTarget().getType().getName());
	}
	
	public boolean isColecaoTipoLista() {
		return false;
	}

	/**
	 * Unlike getNomeColuna, the tag here is read from the opposite end, the fallback is the
	 * related entity's identifier column, and the result is not shortened.
	 */
	public String getNomeColunaReferenciada() {
		String nomeColuna = (String) getAssociationTarget().findTaggedValue(NOME_COLUNA_TAG_VALUE);
		if(nomeColuna==null) {
			ClassifierFacade classifierFacade = getAssociationTarget().getType();
			return GerenciadorEntidades.getInstance().getEntidade(classifierFacade.getFullyQualifiedName()).getIdentificador().getNomeColuna();
		}
		return nomeColuna;
	}
	
	/**
	 * Gives the same value as the fallback of getNomeColunaReferenciada, ignoring any tag.
	 */
	public String getNomeColunaOrigem() {
		ClassifierFacade classifierFacade = getAssociationTarget().getType();
		return GerenciadorEntidades.getInstance().getEntidade(classifierFacade.getFullyQualifiedName()).getIdentificador().getNomeColuna();
	}

	public Atributo getIdentificadorReferenciado() {
		ClassifierFacade classifierFacade = getAssociationTarget().getType();
		return GerenciadorEntidades.getInstance().getEntidade(classifierFacade.getFullyQualifiedName()).getIdentificador();
	}

	public Atributo getDescritorReferenciado() {
		ClassifierFacade classifierFacade = getAssociationTarget().getType();
		return GerenciadorEntidades.getInstance().getEntidade(classifierFacade.getFullyQualifiedName()).getDescritor();
	}
	
	/**
	 * Uses the wrapped end's type, whereas the neighbouring methods use the opposite end's type.
	 */
	public Atributo getIdentificador() {
		ClassifierFacade classifierFacade = getAssociationEnd().getType();
		return GerenciadorEntidades.getInstance().getEntidade(classifierFacade.getFullyQualifiedName()).getIdentificador();
	}
	
	/**
	 * Column name from the wrapped end's nomeColuna tag, else the identifier column of the wrapped
	 * end's type; both paths pass through ModelUtils.getShortSqlName.
	 */
	public String getNomeColuna() {
		String nomeColuna = (String) getAssociationEnd().findTaggedValue(NOME_COLUNA_TAG_VALUE);
		if(nomeColuna==null) {
			ClassifierFacade classifierFacade = getAssociationEnd().getType();
			nomeColuna = GerenciadorEntidades.getInstance().getEntidade(classifierFacade.getFullyQualifiedName()).getIdentificador().getNomeColuna();
		}
		return ModelUtils.getShortSqlName(nomeColuna);
	}
	
	/**
	 * The SQL type and size of the foreign key follow the identifier attribute of the related
	 * type.
	 */
	public String getTipoSql() {
		ClassifierFacade classifierFacade = getAssociationTarget().getType();
		return GerenciadorEntidades.getInstance().getEntidade(classifierFacade.getFullyQualifiedName()).getIdentificador().getTipoSql();
	}

	public String getTamanhoSql() {
		ClassifierFacade classifierFacade = getAssociationTarget().getType();
		return GerenciadorEntidades.getInstance().getEntidade(classifierFacade.getFullyQualifiedName()).getIdentificador().getTamanhoSql();
	}
	
	/**
	 * Reads the wrapped end's nomeTabela tag and falls back to the table of the wrapped end's
	 * type, which Entidade.getNomeTabela has already shortened.
	 */
	public String getNomeTabelaReferenciada() {
		String nomeTabela = (String)getAssociationEnd().findTaggedValue(NOME_TABELA_TAG_VALUE);
		if(nomeTabela==null) {
			ClassifierFacade classifierFacade = getAssociationEnd().getType();
			return GerenciadorEntidades.getInstance().getEntidade(classifierFacade.getFullyQualifiedName()).getNomeTabela();
		} else {
			return nomeTabela;
		}
	}
	
	public Entidade getEntidadeReferenciada(String nomeCompletoEntidade) {
		return GerenciadorEntidades.getInstance().getEntidade(nomeCompletoEntidade);
	}
	
	/**
	 * Table of the related type: its own nomeTabela tag as written, else its name converted by
	 * ModelUtils.attributeName2columnName without shortening, so it can differ from
	 * Entidade.getNomeTabela for the same type.
	 */
	public String getNomeTabela() {		
		ClassifierFacade classifierFacade = getAssociationTarget().getType();
		String nomeTabela = (String)classifierFacade.findTaggedValue(NOME_TABELA_TAG_VALUE);
		if(nomeTabela==null) {
			return ModelUtils.attributeName2columnName(classifierFacade.getName());
		} else {
			return nomeTabela;
		}
	}
	
	/**
	 * Schema of the related type: its nomeEsquema tag, else the default from getEsquemaPadrao.
	 */
	public String getNomeEsquema() {		
		ClassifierFacade classifierFacade = getAssociationTarget().getType();
		String nomeEsquema = (String)classifierFacade.findTaggedValue(NOME_ESQUEMA_TAG_VALUE);
		if(nomeEsquema==null) {
			return getEsquemaPadrao();
		} else {
			return nomeEsquema;
		}
	}
	
	private String getEsquemaPadrao() {
		return "scf";
	}
	
	public String getTipoCompleto() {
		return getAssociationTarget().getType().getFullyQualifiedName();
	}
	
	private void setAssociationEnd(AssociationEndFacade associationEnd) {
		this.associationEnd = associationEnd;
	}
	public AssociationEndFacade getAssociationTarget() {
		return associationTarget;
	}
	private void setAssociationTarget(AssociationEndFacade associationTarget) {
		this.associationTarget = associationTarget;
	}
	
	public AssociationEndFacade getAssociationEnd() {
		return associationEnd;
	}
	
	public Entidade getEntidade() {
		return entidade;
	}
	public void setEntidade(Entidade entidade) {
		this.entidade = entidade;
	}
	
	/**
	 * Uniqueness is the unico stereotype on the opposite end.
	 */
	public boolean isUnico() {
		return getAssociationTarget().hasStereotype(ATRIBUTO_UNICO);
	}
}
