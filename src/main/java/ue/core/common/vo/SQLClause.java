/*
 * Holds a SQL clause text together with its string parameters; toString returns only the clause
 * and leaves the parameters out.
 */
package ue.core.common.vo;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 查询语句的提取
 * 
 */
public final class SQLClause implements Serializable {

	private String clause;
	private String[] parameters;

	public SQLClause() {
		// A new instance holds an empty clause and a zero-length array, not nulls.
		this("", ArrayUtils.EMPTY_STRING_ARRAY);
	}

	public SQLClause(String clause, String[] parameters) {
		super();
		this.clause = clause;
		// The array reference is kept as given, so later edits by the caller show through
		// getParameters.
		this.parameters = parameters;
	}

	public static SQLClause empty() {
		return new SQLClause();
	}

	public String getClause() {
		return clause;
	}

	public String[] getParameters() {
		return parameters;
	}

	public void setClause(String clause) {
		this.clause = clause;
	}

	public void setParameters(String[] parameters) {
		this.parameters = parameters;
	}

	@Override
	public String toString() {
		return this.clause;
	}
}
