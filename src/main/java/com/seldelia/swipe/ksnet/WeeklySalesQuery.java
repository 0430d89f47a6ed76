package com.seldelia.swipe.ksnet;

/** Sales by week of the year (weeks start on Monday), newest first. */
public class WeeklySalesQuery extends SalesReport {

	@Override
	protected String reportTitle() {
		return "주별 매출";
	}

	@Override
	protected String periodExpr() {
		// e.g. "2024-05주"
		return "strftime('%Y-%W', '20'||substr(signDate,1,2)||'-'||substr(signDate,3,2)||'-'||substr(signDate,5,2))||'주'";
	}
}
