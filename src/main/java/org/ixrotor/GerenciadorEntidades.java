/*
 * Holds one shared map from fully qualified name to Entidade, created on the first getInstance
 * call; every Entidade adds itself when constructed.
 */
package org.ixrotor;

import java.util.Hashtable;

public class GerenciadorEntidades {

	private static GerenciadorEntidades instance = null;
	
	private Hashtable<String, Entidade> hashEntidades = new Hashtable<String, Entidade>();
	
	public static GerenciadorEntidades getInstance() {
		if (instance == null) {
			instance = new GerenciadorEntidades();
		}
		return instance;
	}

	private GerenciadorEntidades() {
	}

	public void addEntidade(Entidade entidade) {
		// Keyed by getNomeCompleto, so a later entity with the same name replaces the earlier one.
		hashEntidades.put(entidade.getNomeCompleto(), entidade);
	}
	
	public Entidade getEntidade(String nome) {
		return hashEntidades.get(nome);
	}

}
