/*
 * Labels each row with its month, so all days of one month share one row and the rows sort by
 * time.
 */
package com.seldelia.swipe.ksnet;

/** Sales by month, newest first. */
public class MonthlySalesQuery extends SalesReport {

	@Override
	protected String reportTitle() {
		return "월별 매출";
	}

	@Override
	protected String periodExpr() {
		// yyMM shown as 20yy.MM
		return "'20'||substr(signDate,1,2)||'.'||substr(signDate,3,2)";
	}
}
