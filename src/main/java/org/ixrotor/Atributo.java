/*
 * Wraps one model attribute and derives what generators need from it: the Java type and accessor
 * text, flags from stereotypes and tags, and the SQL column name, type, size and mask. Each value
 * comes from a tagged value on the attribute when one is present, else from a ModelUtils default
 * chosen by the attribute's fully qualified type. The owning Entidade must be set through
 * setEntidade before getNomeColuna is used without a nomeColuna tag, because the default column
 * name is built from that entity's table.
 */
package org.ixrotor;

import org.andromda.metafacades.uml.AttributeFacade;

public class Atributo {

	// Valores de Tagged values
	public static final String NOME_COLUNA_TAG_VALUE 		= "nomeColuna";
	public static final String TIPO_SQL_TAG_VALUE 			= "tipoSql";
	public static final String TAMANHO_TAG_VALUE 			= "tamanho";
	public static final String MASCARA_TAG_VALUE 			= "mascara";
	public static final String TAMANHO_EXIBICAO_TAG_VALUE 	= "tamanhoExibicao";
	public static final String TAMANHO_SQL_TAG_VALUE 		= "tamanhoSql";
	public static final String DESCRICAO_TAG_VALUE 			= "descricao";
	public static final String ATRIBUTO_DESCRITOR_TAG_VALUE = "descritor";
	public static final String IDENTIFICADOR_TAG_VALUE 		= "identificador";
	
	private static final String ATRIBUTO_UNICO			= "unico";
	private static final String CASE_SENSITIVE_TAG_VALUE= "caseSensitive";
	
	private AttributeFacade attribute;
	private Entidade entidade;

	public Atributo(AttributeFacade attribute) {
		
		if(attribute==null) {
			System.out.println("Erro:attribute == null");
		}
		
		// An attribute without a type is rejected with a RuntimeException, since the type-based
		// defaults below dereference it.
		if( attribute.getType()==null) {
			System.out.println("Erro:type == null " + attribute.getName());
			throw new RuntimeException("Tipo não informado para o atributo: " + attribute.getName());			
		}
		
		setAttribute(attribute);
	}

	/**
	 * The default column name is produced by ModelUtils.getDefaultColumnName from the owner's
	 * table, the converted attribute name and the short type; a tagged name and a default name are
	 * both shortened.
	 */
	public String getNomeColuna() {		
		String nomeColuna = (String)getAttribute().findTaggedValue(NOME_COLUNA_TAG_VALUE);
		if(nomeColuna == null) {
			nomeColuna = ModelUtils.getDefaultColumnName(getEntidade().getNomeTabela(), 
																ModelUtils.attributeName2columnName(getAttribute().getName()), 
																getTipo());
		} 
		
		return ModelUtils.getShortSqlName(nomeColuna);
	}

	public String getNome() {
		return getAttribute().getName();
	}

	public String getTipoCompleto() {
		return getAttribute().getType().getFullyQualifiedName();
	}

	public String getNomeCompleto() {
		return getAttribute().getFullyQualifiedName();
	}

	public String getTipo() {
		return ModelUtils.getLast(getAttribute().getType().getName());
	}

	/**
	 * Builds getter call text: "get", then the name passed through ModelUtils.firstUpper, then
	 * "()".
	 */
	public String getGet() {
		return "get" + ModelUtils.firstUpper(getNome()) + "()";
	}

	public String getDefaultValue() {
		return getAttribute().getDefaultValue();
	}

	/**
	 * The identifier flag comes from the identificador stereotype, matching how
	 * Entidade.getIdentificador finds it.
	 */
	public boolean isIdentificador() {
		if(getAttribute().hasStereotype(IDENTIFICADOR_TAG_VALUE)) {
			return true;
		}
		return false;
	}

	public boolean isCaseSensitive() {
		if(getAttribute().hasStereotype(CASE_SENSITIVE_TAG_VALUE)) {
			return true;
		}
		return false;
	}
	
	/**
	 * True whenever a descritor tagged value exists, whatever its value.
	 */
	public boolean isDescritor() {
		String atributoDescritor = (String) getAttribute().findTaggedValue(ATRIBUTO_DESCRITOR_TAG_VALUE);
		if(atributoDescritor==null) {
			return false;
		}
		return true;
	}

	public boolean isObrigatorio() {
		return getAttribute().isRequired();
	}

	public boolean isUnico() {
		return getAttribute().hasStereotype(ATRIBUTO_UNICO);
	}
	
	/**
	 * A missing or empty descricao tag falls back to the attribute name.
	 */
	public String getDescricao() {
		String descricao = (String) getAttribute().findTaggedValue(DESCRICAO_TAG_VALUE);
		if(descricao==null || "".equals(descricao))
			return getNome();
		else
			return descricao;
	}

	/**
	 * Appends the size in parentheses only when the type supports a size and the size is
	 * non-empty; for example, a tipoSql tag VARCHAR with a tamanho tag 100 gives VARCHAR(100).
	 */
	public String getTipoTamanhoSql() {
		String tipo = getTipoSql();
		if(isSuportaTamanho()) {
			String tamanho = getTamanhoSql();
			if(tamanho!=null && !tamanho.equals("")) {
				return tipo+"("+tamanho+")";
			}
		}
		return tipo;
	}
	
	public boolean isSuportaTamanho() {
		return ModelUtils.isSuportaTamanho(getTipoCompleto());
	}
	
	/**
	 * Reads the same tamanho tag as getTamanho; only the default differs, coming here from
	 * ModelUtils.getTamanhoPadraoSql.
	 */
	public String getTamanhoSql() {
		String tamanhoSql = (String)getAttribute().findTaggedValue(TAMANHO_TAG_VALUE);
		if(tamanhoSql==null) {
			return ModelUtils.getTamanhoPadraoSql(getTipoCompleto());
		}
		return tamanhoSql;
	}

	/**
	 * Never returns null: a missing tag together with a missing default mask gives an empty
	 * string.
	 */
	public String getMascara() {
		String mascara = (String)getAttribute().findTaggedValue(MASCARA_TAG_VALUE);
		if(mascara==null) {
			mascara = ModelUtils.getMascaraPadrao(getTipoCompleto());
			if(mascara==null) {
				mascara = "";
			}
		}
		return mascara;
	}

	public String getTamanho() {
		String tamanho = (String)getAttribute().findTaggedValue(TAMANHO_TAG_VALUE);
		if(tamanho==null) {
			return ModelUtils.getTamanhoPadrao(getTipoCompleto());
		}
		return tamanho;
	}

	/**
	 * Display size falls back to getTamanho, so to the tamanho tag and then its default.
	 */
	public String getTamanhoExibicao() {
		String tamanho = (String)getAttribute().findTaggedValue(TAMANHO_EXIBICAO_TAG_VALUE);
		if(tamanho==null) {
			return getTamanho();
		}
		return tamanho;
	}
	
	/**
	 * An explicit tipoSql tag wins over the type mapping from ModelUtils.getSqlType.
	 */
	public String getTipoSql(){
		String tipoSql = (String)getAttribute().findTaggedValue(TIPO_SQL_TAG_VALUE);
		if( tipoSql == null ){
			return ModelUtils.getSqlType(getAttribute().getType().getFullyQualifiedName());
		}
		return tipoSql;
	}

	public AttributeFacade getAttribute() {
		return attribute;
	}

	private void setAttribute(AttributeFacade attribute) {
		this.attribute = attribute;
	}

	public Entidade getEntidade() {
		return entidade;
	}

	public void setEntidade(Entidade entidade) {
		this.entidade = entidade;
	}
}
