/*
 * Holds one entry of the Java-to-SQL type table that ModelUtils builds: the Java type name used as
 * key, the SQL type, an SQL size such as "13,2", a default size, a display mask and the size flag.
 */
package org.ixrotor;

class TipoDado {

	private String tipoJava;
	private String tipoSql;
	private String tamanhoSql;
	private String tamanhoPadrao;
	private String mascara;
	/**
	 * Left false unless set, as for the Integer, Long, byte[] and Timestamp entries.
	 */
	private boolean suportaTamanho;
	
	public String getTipoJava() {
		return tipoJava;
	}
	public void setTipoJava(String tipoJava) {
		this.tipoJava = tipoJava;
	}
	public String getTipoSql() {
		return tipoSql;
	}
	public void setTipoSql(String tipoSql) {
		this.tipoSql = tipoSql;
	}
	public String getTamanhoSql() {
		return tamanhoSql;
	}
	public void setTamanhoSql(String tamanhoSql) {
		this.tamanhoSql = tamanhoSql;
	}
	public String getTamanhoPadrao() {
		return tamanhoPadrao;
	}
	public void setTamanhoPadrao(String tamanhoPadrao) {
		this.tamanhoPadrao = tamanhoPadrao;
	}
	public boolean isSuportaTamanho() {
		return suportaTamanho;
	}
	public void setSuportaTamanho(boolean suportaTamanho) {
		this.suportaTamanho = suportaTamanho;
	}
	public String getMascara() {
		return mascara;
	}
	public void setMascara(String mascara) {
		this.mascara = mascara;
	}
	
}
