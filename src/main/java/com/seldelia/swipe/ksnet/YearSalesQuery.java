package com.seldelia.swipe.ksnet;

/** Sales by year, newest first. */
public class YearSalesQuery extends SalesReport {

	@Override
	protected String reportTitle() {
		return "연별 매출";
	}

	@Override
	protected String periodExpr() {
		return "'20'||substr(signDate,1,2)";
	}
}
