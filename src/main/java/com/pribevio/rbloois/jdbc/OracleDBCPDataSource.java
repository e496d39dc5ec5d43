package com.pribevio.rbloois.jdbc;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * POJO to set up a Commons DBCP BasicDataSource for Oracle connections.
 */
public class OracleDBCPDataSource extends BasicDataSource
{
    public OracleDBCPDataSource()
    {
        super();
        
        // Every connection this pool opens gets this Oracle driver property.
        addConnectionProperty("oracle.jdbc.V8Compatible", "true");
    }
}
