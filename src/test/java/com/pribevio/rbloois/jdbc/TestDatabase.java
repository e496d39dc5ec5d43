/*
 * Shared JUnit fixture. bind creates one H2 in-memory pool and publishes it through Spring's mock
 * JNDI under the application's name. execute and query then borrow connections from PASDataSource,
 * so bind must run before them.
 */
package com.pribevio.rbloois.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.NamingException;

import org.springframework.mock.jndi.SimpleNamingContextBuilder;

/**
 * Test helper: binds an H2 in-memory database, with the shipped schema, under the JNDI name
 * that pas.properties gives, and runs the tests' own SQL on it.
 */
public class TestDatabase {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, and INIT runs the
     * schema script each time a connection opens.
     */
    public static final String URL = "jdbc:h2:mem:rbloois;MODE=Legacy;DB_CLOSE_DELAY=-1;"
            + "INIT=RUNSCRIPT FROM 'classpath:com/pribevio/rbloois/email/schema.sql'";

    static OracleDBCPDataSource dataSource;

    /**
     * synchronized together with the null check makes repeated calls from several test classes
     * bind only once.
     */
    public static synchronized void bind() throws NamingException {
        if (dataSource == null) {
            dataSource = new OracleDBCPDataSource();
            dataSource.setDriverClassName("org.h2.Driver");
            dataSource.setUrl(URL);
            SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("java:comp/env/jdbc/rbloois", dataSource);
        }
    }

    public static void execute(String sql) throws SQLException {
        Connection conn = PASDataSource.getConnection();
        try {
            conn.createStatement().execute(sql);
        } finally {
            conn.close();
        }
    }

    /** Column 1 of the first row, or null when there is no row. */
    public static String query(String sql) throws SQLException {
        Connection conn = PASDataSource.getConnection();
        try {
            ResultSet rs = conn.createStatement().executeQuery(sql);
            // getString converts numbers too, so COUNT(*) reads as "1".
            return rs.next() ? rs.getString(1) : null;
        } finally {
            conn.close();
        }
    }
}
