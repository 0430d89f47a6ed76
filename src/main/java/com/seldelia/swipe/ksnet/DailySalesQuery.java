/*
 * Groups sales by calendar day. The label keeps the year-month-day order, so SalesReport's
 * descending sort lists the latest day first.
 */
package com.seldelia.swipe.ksnet;

/** Sales by day, newest first. */
public class DailySalesQuery extends SalesReport {

	@Override
	protected String reportTitle() {
		return "일별 매출";
	}

	@Override
	protected String periodExpr() {
		// yyMMdd shown as 20yy.MM.dd; sorts as signDate does.
		return "'20'||substr(signDate,1,2)||'.'||substr(signDate,3,2)||'.'||substr(signDate,5,2)";
	}
}
