/*
 * Static helpers that build SQL text: an ORDER BY clause, LIKE patterns from user wildcards,
 * escaping of LIKE special characters, and comma-separated ? placeholder lists.
 */
package com.pribevio.rbloois.jdbc;

import com.pribevio.rbloois.util.StringUtil;

public class SQLUtil {

/**
 * Null entries and a null array are skipped; if nothing remains the SQL is returned unchanged.
 */
public static String addSort(String sql, String[] sort) {
    StringBuffer sb = null;
    if (sort != null) {
        for (int i = 0; i < sort.length; i++) {
            if (sort[i] != null) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                StringUtil.append(sb, sort[i], ", ");
            }
        }
    }
    if (sb != null) {
        return sql + " ORDER BY " + sb;
    } else {
        return sql;
    }
}

/**
 * Literal % and _ are escaped before * and ? are mapped to them, so only the user's wildcards act
 * as wildcards.
 */
public static String translateWildCards(String like) {
    like = StringUtil.replace(like, "%", "\\%");
    like = StringUtil.replace(like, "_", "\\_");
    like = like.replace('*','%');
    like = like.replace('?','_');
    return like.toLowerCase();
}

public static String escapeWildCards(String like) {
    // Each pattern and replacement is a regex, so backslashes are doubled twice. Backslashes are
    // escaped first so those added for ;, % and _ are not doubled again; "a_b" becomes "a\_b".
    like = like.replaceAll("\\\\", "\\\\\\\\");
    like = like.replaceAll(";", "\\\\;");
    like = like.replaceAll("%", "\\\\%");
    like = like.replaceAll("_", "\\\\_");
    return like;
}

public static String getQuestionMarks( int nr_of_questionmarks ) {
    StringBuilder b = new StringBuilder();
    getQuestionMarks(nr_of_questionmarks, b);
    return b.toString();
}

/**
 * Appends n comma-separated placeholders, "?,?,?" for 3; zero or negative appends nothing.
 */
public static void getQuestionMarks( int nr_of_questionmarks, StringBuilder b ) {
    if ( nr_of_questionmarks > 0 ) {
        b.append('?');
        nr_of_questionmarks -- ;
    }
    for ( ; nr_of_questionmarks > 0 ; nr_of_questionmarks -- ) {
        b.append(",?");
    }
}

}
