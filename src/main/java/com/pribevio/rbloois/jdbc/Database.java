/*
 * Runs single-value queries whose SQL is fetched by key from an SQLReader bound to this class,
 * returning the first column of the first row as an int.
 */
package com.pribevio.rbloois.jdbc;

import com.pribevio.rbloois.util.StringUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Database {
    private static SQLReader SQL = new SQLReader(Database.class);

    public static int getIdentity(Connection conn) throws SQLException
    {
        Statement stat = conn.createStatement();
        try {
            ResultSet rs = stat.executeQuery(SQL.get("identity"));
            rs.next();
            return rs.getInt(1);
        } finally {
            // Closing in finally releases the Statement even when the query throws.
            stat.close();
        }
    }

    public static int getSequence(Connection conn, String tablename)
    throws SQLException
    {
        String sql = SQL.get("sequence");
        // The %TABLENAME% placeholder is filled with the caller's table name before the query
        // runs.
        sql = StringUtil.replace(sql, "%TABLENAME%", tablename);
        Statement stat = conn.createStatement();
        try {
            ResultSet rs = stat.executeQuery(sql);
            rs.next();
            return rs.getInt(1);
        } finally {
            stat.close();
        }
    }
}
