/*
 * Checks that the static SQL type table is empty until the first ModelUtils is constructed, and
 * what it holds afterwards for java.math.BigDecimal. Lookups need the fully qualified name,
 * because "BigDecimal" alone gives null, and Integer takes no size.
 */
package org.ixrotor;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Runs in a JVM of its own (surefire reuseForks=false), where no ModelUtils has been built yet.
 */
public class TabelaTiposTest {

	@Test
	public void tabelaSoDepoisDoPrimeiroModelUtils() {
		assertNull(ModelUtils.getSqlType("java.math.BigDecimal"));
		assertFalse(ModelUtils.isSuportaTamanho("java.math.BigDecimal"));
		assertNull(ModelUtils.getTamanhoPadrao("java.math.BigDecimal"));

		new ModelUtils();

		assertEquals("DECIMAL", ModelUtils.getSqlType("java.math.BigDecimal"));
		assertTrue(ModelUtils.isSuportaTamanho("java.math.BigDecimal"));
		assertEquals("13,2", ModelUtils.getTamanhoPadraoSql("java.math.BigDecimal"));
		assertEquals("15", ModelUtils.getTamanhoPadrao("java.math.BigDecimal"));
		assertEquals("###,###,##0.00", ModelUtils.getMascaraPadrao("java.math.BigDecimal"));
		assertNull(ModelUtils.getSqlType("BigDecimal"));
		assertFalse(ModelUtils.isSuportaTamanho("java.lang.Integer"));
	}
}
