/*
 * Works on UML model elements read through AndroMDA facades and on plain names: it maps Java types
 * to SQL types, sizes and masks, derives and shortens column names, collects the imports a
 * classifier needs, reads tagged values and builds HTML input tags. The Java-to-SQL table lives in
 * a static map that only the constructor fills, so a ModelUtils object must exist before the
 * static type lookups return anything but null or false. Each lookup uses the full Java type name
 * as key and turns a missing entry into null or false by catching the NullPointerException. The
 * column prefix table is instead filled by a static initializer when the class loads.
 */
package org.ixrotor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.andromda.metafacades.uml.AssociationEndFacade;
import org.andromda.metafacades.uml.AttributeFacade;
import org.andromda.metafacades.uml.ClassifierFacade;
import org.andromda.metafacades.uml.OperationFacade;
import org.andromda.metafacades.uml.ParameterFacade;

public class ModelUtils
{

	/**
	 * Keyed by fully qualified Java type name; stays null until a constructor call.
	 */
	private static HashMap<String, TipoDado> mapTipo = null;
	
	/**
	 * Tag names read with findTaggedValue: an operation's exception text and an attribute's label
	 * text.
	 */
	public static final String EXCEPTIONS_TAG_VALUE = "exceptions";
	public static final String DESCRICAO_TAG_VALUE = "descricaoAtributo";

	/**
	 * Only the presence of these tags is checked, never their value.
	 */
	private static final String IDENTIFICADOR_TAG_VALUE = "identificator";
	private static final String DESCRITOR_TAG_VALUE = "descritor";
	/**
	 * Keys of the type table; lookups compare exact strings, so callers must pass these full
	 * names.
	 */
	private static final String TIPO_LONG = "java.lang.Long";
	private static final String TIPO_DOUBLE = "java.lang.Double";
	private static final String TIPO_STRING = "java.lang.String";
	private static final String TIPO_TIMESTAMP = "java.sql.Timestamp";
	private static final String TIPO_BYTE_ARRAY = "byte[]";
	private static final String TIPO_INTEGER = "java.lang.Integer";
	private static final String TIPO_BOOLEAN = "java.lang.Boolean";
	private static final String TIPO_BIG_DECIMAL = "java.math.BigDecimal";


	public static final String BD_PGSQL = "PGSQL";

	public static void getConversor(String tipoOrigem, String tipoDestino) {
	}

	// Fills the shared Java-to-SQL type table used by the static helpers.
	public ModelUtils() {
		// Each new instance replaces the whole table; until one is built, every static lookup ends
		// in its NullPointerException handler.
		mapTipo = new HashMap<String, TipoDado>();
		
	    // DECIMAL with SQL size "13,2", i.e. 13 digits of which 2 after the point.
	    TipoDado tipo = new TipoDado();
        tipo.setTipoJava(TIPO_BIG_DECIMAL);
		tipo.setSuportaTamanho(true);
        tipo.setTamanhoSql("13,2");
        tipo.setTamanhoPadrao("15");
        tipo.setTipoSql("DECIMAL");
        tipo.setMascara("###,###,##0.00");
        mapTipo.put(tipo.getTipoJava(), tipo);
        
	    tipo = new TipoDado();
        tipo.setTipoJava(TIPO_BOOLEAN);
		tipo.setSuportaTamanho(true);
        tipo.setTipoSql("CHARACTER");
        tipo.setMascara("");
        tipo.setTamanhoSql("1");
        mapTipo.put(tipo.getTipoJava(), tipo);

	    // byte[] sets no sizes and leaves suportaTamanho false.
	    tipo = new TipoDado();
	    tipo.setTipoJava(TIPO_BYTE_ARRAY);
        tipo.setTipoSql("BYTEA");
        tipo.setMascara("");
        mapTipo.put(tipo.getTipoJava(), tipo);

	    tipo = new TipoDado();
        tipo.setTipoJava(TIPO_DOUBLE);
        tipo.setTamanhoSql("13,5");
        tipo.setTamanhoPadrao("18");
		tipo.setSuportaTamanho(true);
        tipo.setTipoSql("NUMERIC");
        tipo.setMascara("");
        mapTipo.put(tipo.getTipoJava(), tipo);
        
	    // Integer and Long get a default size but no SQL size and keep suportaTamanho false.
	    tipo = new TipoDado();
        tipo.setTipoJava(TIPO_INTEGER);
        tipo.setTamanhoPadrao("6");
        tipo.setTipoSql("INTEGER");
        tipo.setMascara("99999999999");
        mapTipo.put(tipo.getTipoJava(), tipo);

	    tipo = new TipoDado();
        tipo.setTipoJava(TIPO_LONG);
        tipo.setTamanhoPadrao("10");
        tipo.setTipoSql("BIGINT");
        tipo.setMascara("999999999");
        mapTipo.put(tipo.getTipoJava(), tipo);

	    // String is the only entry whose mask is never set, so its mask reads as null.
	    tipo = new TipoDado();
        tipo.setTipoJava(TIPO_STRING);
        tipo.setTamanhoSql("60");
		tipo.setSuportaTamanho(true);
        tipo.setTamanhoPadrao("60");
        tipo.setTipoSql("VARCHAR");
        mapTipo.put(tipo.getTipoJava(), tipo);

	    tipo = new TipoDado();
        tipo.setTipoJava(TIPO_TIMESTAMP);
        tipo.setTamanhoPadrao("10");
        tipo.setMascara("dd/MM/yyyy");
        tipo.setTipoSql("TIMESTAMP");
        mapTipo.put(tipo.getTipoJava(), tipo);

	}

	public static String TIPO_BD = BD_PGSQL;
    /**
     * Checked by isTipoPrimitivo; "void" is included so void return types are also skipped by
     * getAllImports.
     */
    private static final String[] tipoPrimitivo = {"int" , "long", "double", "char" , "boolean", "byte", "void"}; 

	public static void gerarFormulario(ClassifierFacade entity) {
		System.out.println(entity.getName());
	}

	public static Entidade createEntidade(ClassifierFacade entity) {
		return new Entidade(entity);
	}

	public HashMap createMap() {
		return new HashMap();
	}
	
	public LinkedHashSet createLinkedHashSet() {
		return new LinkedHashSet();
	}

	public void putMap(HashMap hashMap, String key, Object object) {
		hashMap.put(key, object);
	}

	/**
	 * Both the length that triggers shortening and the final cut in getShortSqlName.
	 */
	private static int MAX_ORACLE_LENGTH = 30; 
	
	/**
	 * Prints "CD_REG_ANT_CD_FAM", the 35-character sample shortened as traced in getShortSqlName.
	 */
	public static void main(String[] args)
	{
		System.out.println(getShortSqlName("CD_REGISTRO_ANTECEDENTE_CD_FAMILIAR"));
	}
	
	// Shortens names longer than the Oracle identifier limit by keeping up to
	// three letters of each underscore-separated part. A name with no underscore
	// is cut at 30 characters.
	public static String getShortSqlName(String value) {
		StringBuffer buffer = new StringBuffer(); 
		if (value.length() > ModelUtils.MAX_ORACLE_LENGTH)
		{
			String localValue = value;
			int index = localValue.indexOf('_');
			if (index == -1)
				return localValue.substring(0, ModelUtils.MAX_ORACLE_LENGTH);
			
			// Each pass keeps up to three letters of the part before the next underscore. Trace
			// for "CD_REGISTRO_ANTECEDENTE_CD_FAMILIAR": "CD", "_REG", "_ANT", "_CD", then the
			// last part adds "_FAM". Consecutive underscores give empty parts.
			do {
				if (buffer.length() > 0) {
					buffer.append("_");
				}
				int posicao = 3;
				if(index < 3) {
					posicao = index;
				}
				buffer.append(localValue.substring(0, posicao));
				if (index < localValue.length()) {
					localValue = localValue.substring(index+1);
				}
				index = localValue.indexOf('_');
			} while(index != -1);
			int tamanho = localValue.length();
					
			if (localValue.length() > 3) {
				tamanho = 3;
			}
			
			buffer.append("_" + localValue.substring(0, tamanho));
			// Many short parts can still exceed 30 characters, so the result is cut again.
			if (buffer.toString().length() > ModelUtils.MAX_ORACLE_LENGTH)
				return buffer.substring(0,ModelUtils.MAX_ORACLE_LENGTH);
			else
				return buffer.toString();
		}
		return value;
	}

	public static String getCurrentDate() {
		// Day/month/year with 24-hour time, in the default time zone; a new formatter per call.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		return simpleDateFormat.format(new Date());
	}

	public boolean isNull(Object object) {
		if (object == null)
			return true;
		else
			return false;
	}

	/**
	 * Replaces null with an empty string; any other value comes back as is.
	 */
	public Object clearNull(Object object) {
		if (object != null)
			return object;
		else
			return "";
	}
	
	/**
	 * True for any name starting with "java.lang", such as java.lang.String; unlike isJavaLang no
	 * trailing dot is needed.
	 */
	public static boolean isJavaLong(String tipo) {
		if(tipo.startsWith("java.lang"))
		{
		   return true;
	    }
		return false;
	}

	public static boolean isTipoPrimitivo(String tipo) {
		// Only one "[]" is removed, so "int[]" counts as primitive but "int[][]" does not.
		if(tipo.endsWith("[]"))
		{
			tipo = tipo.substring(0,tipo.length()-2);
		}

		for (int i = 0; i < tipoPrimitivo.length; i++) {
			if (tipoPrimitivo[i].equals(tipo.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * mapTipo.get throws when the table is null and returns null for an unknown type, which then
	 * fails on getTipoSql; both reach the catch.
	 */
	public static String getSqlType(String javaType) {
		try {
			return mapTipo.get(javaType).getTipoSql();
		} catch (NullPointerException e) {
			return null;
		}

	}

	/**
	 * True only for BigDecimal, Boolean, Double and String; other entries never set the flag.
	 */
	public static boolean isSuportaTamanho(String javaType) {
		try {
			return mapTipo.get(javaType).isSuportaTamanho();
		} catch (NullPointerException e) {
			return false;
		}

	}

	/**
	 * Returns the SQL size, not the default size: java.math.BigDecimal gives "13,2" here but "15"
	 * from getTamanhoPadrao. Integer, Long, Timestamp and byte[] give null.
	 */
	public static String getTamanhoPadraoSql(String javaType) {
		try {
			return mapTipo.get(javaType).getTamanhoSql();
		} catch (NullPointerException e) {
			return null;
		}
	}

	/**
	 * Boolean and byte[] have no default size and give null.
	 */
	public static String getTamanhoPadrao(String javaType) {
		try {
			return mapTipo.get(javaType).getTamanhoPadrao();
		} catch (NullPointerException e) {
			return null;
		}
	}


	public static String firstLower(String value) {
		
		// Values of length 0 or 1, and null, come back unchanged, so "A" stays "A".
		if(value!=null && value.length()>1)
		{
			return value.substring(0, 1).toLowerCase() + value.substring(1);
		}
	    
	    return value;
	}

	public static String firstUpper(String value) {
		if(value!=null && value.length()>1)
		{
			return value.substring(0, 1).toUpperCase() + value.substring(1);
		}
		return value;
	}

	public static String getPackageDir(ClassifierFacade entidade) {
		// A package such as org.ixrotor becomes the path org/ixrotor.
		return entidade.getPackageName().replace('.', '/');
	}

	public static String getLast(String value) {
		// "java.lang.Boolean" gives "Boolean"; a name without a dot comes back whole.
		int index = value.lastIndexOf('.');
		if (index != -1)
			return value.substring(index + 1);
		else
			return value;
	}

	/**
	 * Starts a fresh set, so each type appears once in first-seen order; any failure is printed
	 * with the entity name and rethrown unchecked.
	 */
	public static Iterator getAllImports(ClassifierFacade entidade) {
        try {
			return getAllImports(entidade, new LinkedHashSet());
		} catch (Exception e) {
			System.out.println("Erro na entidade:"+entidade.getName());
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Adds to the caller's set the types of attributes, of the opposite association ends, and of
	 * operation returns and parameters, skipping primitives and java.lang types. The filter runs
	 * on the raw name and one "[]" is then stripped, so "com.x.Foo[]" is stored as "com.x.Foo".
	 * Passing the same set for several classifiers gathers their imports together; the returned
	 * iterator reads that set directly.
	 */
	public static Iterator getAllImports(ClassifierFacade entidade, LinkedHashSet listaImports) {
		
		Iterator iteratorAttributes = entidade.getAttributes().iterator();
		Iterator iteratorParametros = null;
		while (iteratorAttributes.hasNext()) {
			AttributeFacade attributeFacade = (AttributeFacade) iteratorAttributes.next();
            String sImport = attributeFacade.getType().getFullyQualifiedName();
			if(! (isTipoPrimitivo(sImport) || isJavaLang(sImport) ))
				listaImports.add(clearArrayMarks(sImport));
		}

		Iterator<AssociationEndFacade>  iteratorRelations = entidade.getAssociationEnds().iterator();

		while (iteratorRelations.hasNext()) {
			AssociationEndFacade associationEndFacade = iteratorRelations.next();

   		    String sImport = associationEndFacade.getOtherEnd().getType().getFullyQualifiedName();
			if (!(isTipoPrimitivo(sImport) || isJavaLang(sImport)))
				listaImports.add(clearArrayMarks(sImport));
		}

		Iterator<OperationFacade> iteratorMethods = entidade.getOperations().iterator();
		
		while(iteratorMethods.hasNext()) {
            OperationFacade operationFacade = iteratorMethods.next();
            String sOperationReturnType = operationFacade.getReturnType().getFullyQualifiedName();
    		if(! (isTipoPrimitivo(sOperationReturnType) || isJavaLang(sOperationReturnType) ))
    			listaImports.add(clearArrayMarks(sOperationReturnType));
    		iteratorParametros = operationFacade.getParameters().iterator();
    		
    		while(iteratorParametros.hasNext()) {
    			ParameterFacade parameterFacade = (ParameterFacade ) iteratorParametros.next();
                String sParametroType = parameterFacade.getType().getFullyQualifiedName();
    			if(! (isTipoPrimitivo(sParametroType) || isJavaLang(sParametroType) ))
    				listaImports.add(clearArrayMarks(sParametroType));
    		}
		}
		
		
		return listaImports.iterator();

	}

	private static String clearArrayMarks(String value) {
		if (value.endsWith("[]")) {
			return value.substring(0, value.length() - 2);
		}
		return value;
	}

	private static boolean isJavaLang(String value) {
		return (value.startsWith("java.lang."));
	}

	public static String getPackage(ClassifierFacade entidade) {
		return entidade.getPackageName();
	}
	
	/**
	 * Inserts an underscore only where a lowercase letter is followed by an uppercase one, then
	 * uppercases everything: "dataNascimento" gives "DATA_NASCIMENTO", while "URLCodigo" gives
	 * "URLCODIGO". An empty value throws ArrayIndexOutOfBoundsException at index 0.
	 */
	public static String attributeName2columnName(String value) {
		StringBuffer buffer = new StringBuffer();
		
		char[] valueArray = value.toCharArray();
		
		buffer.append(valueArray[0]);
		
		for (int i=1; i < valueArray.length; i++) {
			if (  Character.isUpperCase(valueArray[i]) &&  Character.isLowerCase (valueArray[i-1]))
				buffer.append('_');
			buffer.append(valueArray[i]);
		}
		return buffer.toString().toUpperCase();
	}
	
	public static AttributeFacade getAttributeDescritiveAttribute(ClassifierFacade entity) {
		// Returns the first attribute carrying the "descritor" tag, or null when none has it.
		Iterator entityIterator = entity.getAttributes().iterator();
		while(entityIterator.hasNext())	{
			AttributeFacade attributeFacade = (AttributeFacade) entityIterator.next();
			Object object = attributeFacade.findTaggedValue(DESCRITOR_TAG_VALUE);
			if(object != null)
			{
				return attributeFacade;
			}
		}
		return null;    	
	}

	/**
	 * Zero when no attribute carries the "identificator" tag.
	 */
	public static int getIdentificatorCount(ClassifierFacade entity) {
		int toReturn = 0;

		Iterator entityIterator = entity.getAttributes().iterator();
		while(entityIterator.hasNext())	{
			AttributeFacade attributeFacade = (AttributeFacade) entityIterator.next();
			Object object = attributeFacade.findTaggedValue(IDENTIFICADOR_TAG_VALUE);
			if(object != null)
			{
				toReturn++;
			}
		}
		return toReturn;    	
	}

	
	public static String getExceptions(OperationFacade operationFacade) {
		// The cast throws ClassCastException if the tag holds a non-String value.
		return (String) operationFacade.findTaggedValue(EXCEPTIONS_TAG_VALUE);
		
	}

	public static String java2SqlType(String javaType) {
		try {
			// Same lookup and null result as getSqlType.
			return mapTipo.get(javaType).getTipoSql();
		} catch (NullPointerException e) {
			return null;
		}
	}

	/**
	 * Maps full uppercase words to two-letter column prefixes for getDefaultColumnName; keys match
	 * case-sensitively.
	 */
	public static Hashtable<String, String> attributePrefix2ColumnPrefix;
	
	static {
		attributePrefix2ColumnPrefix = new Hashtable<String, String>();
		attributePrefix2ColumnPrefix.put("CODIGO", "CD");
		attributePrefix2ColumnPrefix.put("IDENTIFICADOR", "ID");
		attributePrefix2ColumnPrefix.put("SEQUENCIAL", "SQ");
		attributePrefix2ColumnPrefix.put("DATA", "DT");
		attributePrefix2ColumnPrefix.put("DESCRICAO", "DS");
		attributePrefix2ColumnPrefix.put("NOME", "NM");
		attributePrefix2ColumnPrefix.put("HORA", "HR");
		attributePrefix2ColumnPrefix.put("TEXTO", "TX");
		attributePrefix2ColumnPrefix.put("UNIDADE", "UN");
		attributePrefix2ColumnPrefix.put("QUANTIDADE", "QT");
		attributePrefix2ColumnPrefix.put("NUMERO", "NR");
		attributePrefix2ColumnPrefix.put("TIPO", "TP");
		attributePrefix2ColumnPrefix.put("VALOR", "VL");
		attributePrefix2ColumnPrefix.put("SIGLA", "SG");
		attributePrefix2ColumnPrefix.put("FLAG", "FL");
				
	}
	
	public static String getDefaultColumnName(String EntityName, String attributeName, String javaType) {
		String attributePrefix = "";
		int underScoreIndex;
		
		// Only the text after the last dot is compared, so java.lang.Boolean and boolean both give
		// "BL_ATIVO" for attribute "ATIVO".
		if ("Boolean".equals(getLast(javaType)) || "boolean".equals(getLast(javaType)) ) {
			return "BL_" + attributeName;
		}
		else
		{
			underScoreIndex = attributeName.indexOf("_");
			// An underscore at position 0 is ignored and the whole name is used as the prefix.
			if (underScoreIndex > 0)
				attributePrefix = attributeName.substring(0, underScoreIndex);
			else
				attributePrefix = attributeName;
			
			// ("Pessoa", "DATA_NASCIMENTO") gives "DT_NASCIMENTO"; ("Pessoa", "NOME") has no
			// underscore and gives "NM_PESSOA"; unknown prefixes return the name unchanged.
			if (attributePrefix2ColumnPrefix.containsKey(attributePrefix)) {
				if (underScoreIndex > 0)
					return attributePrefix2ColumnPrefix.get(attributePrefix) + "_" + attributeName.substring(underScoreIndex+1, attributeName.length());
				else
					return attributePrefix2ColumnPrefix.get(attributePrefix) + "_" + EntityName.toUpperCase();
			}
			else
				return attributeName;
		}
	}

	public static  String generateLabel(Atributo atributo) {
		// Prefers the attribute's "descricaoAtributo" tag over its plain name.
		String descricaoAtributo = (String) atributo.getAttribute().findTaggedValue(DESCRICAO_TAG_VALUE);
		if (descricaoAtributo != null)
			return descricaoAtributo;
		else
			return atributo.getNome();
	}

	public static String generateLabel(Associacao associacao) {
		String descricaoAtributo = (String) associacao.getAssociationEnd().findTaggedValue(DESCRICAO_TAG_VALUE);
		if (descricaoAtributo != null)
			return descricaoAtributo;
		else
			return associacao.getNome();
	}
	
	
    /**
     * The text field from the three-argument form followed by a "..." button.
     */
    public String generateTag(Associacao associacao) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(generateTag(associacao.getEntidade().getNomeInstancia(), associacao.getNome(), associacao.getTipo() ));
		buffer.append("<input type='button' value='...'>");
		return buffer.toString();
    }
    
	/**
	 * For ("pessoa", "nome", "String") this builds "<input  type='text' pessoa.nome  value='' />";
	 * the names are written as a bare dotted token. Only a short name equal to "Boolean", ignoring
	 * case, gives a checkbox, so "java.lang.Boolean" gets a text field.
	 */
	public String generateTag(String nomeEntidade, String nomeAtributo, String tipo) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<");
		
		buffer.append("input ");

		if("Boolean".equalsIgnoreCase(tipo)) {
			buffer.append(" type='checkbox' ");
		} else {
			buffer.append(" type='text' ");
		}
		
		buffer.append(nomeEntidade + "." + nomeAtributo + " ");
		buffer.append(" value='' ");
		buffer.append("/>");
				
		return buffer.toString();
	}

	public String generateTag(Atributo atributo) {
		return generateTag(atributo.getEntidade().getNomeInstancia(), atributo.getNome(), atributo.getTipo());
	}
	
	/**
	 * Boolean, byte[] and Double give an empty mask; String, unknown types or a missing table give
	 * null.
	 */
	public static String getMascaraPadrao(String tipoCompleto) {
		try {
			return mapTipo.get(tipoCompleto).getMascara();
		} catch (NullPointerException e) {
			return null;
		}
	}
	
}
