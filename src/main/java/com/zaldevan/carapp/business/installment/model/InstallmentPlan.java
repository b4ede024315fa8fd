/*
 * Immutable holder for one installment plan. The constructor stores the name, payments, term,
 * rate, note and detail lines, and derives totalCost once; the getters only return the stored
 * values.
 */
package com.zaldevan.carapp.business.installment.model;

import com.zaldevan.carapp.util.MathUtil;

import java.util.List;

/**
 * Contains all info of an installment plan, like the payments and the months.
 * <pre>
 * 分期计划
 * </pre>
 */
public class InstallmentPlan {
    private final String name;
    private final float monthlyPayment;
    private final float downPayment;
    private final int months;
    private final double rate;
    private final String note;
    private final float totalCost;
    private final List<String> details;

    /**
     * The argument order is down payment, then monthly payment, although the fields declare
     * monthly first, so callers must pass them in this order.
     */
    public InstallmentPlan(
            String name,
            float downPayment,
            float monthlyPayment,
            int months,
            double rate,
            String note,
            List<String> details) {
        this.name = name;
        this.downPayment = downPayment;
        this.monthlyPayment = monthlyPayment;
        this.months = months;
        this.rate = rate;
        this.note = note;
        // totalCost is the sum of the down payment and a single monthly payment, not multiplied by
        // months: 3000 down and 1500 monthly give 4500. The result of MathUtil.add is cast back to
        // float.
        this.totalCost = (float) MathUtil.add(downPayment, monthlyPayment);
        this.details = details;
    }

    public String getName() {
        return name;
    }

    public float getMonthlyPayment() {
        return monthlyPayment;
    }

    public float getDownPayment() {
        return downPayment;
    }

    public int getMonths() {
        return months;
    }

    public double getRate() {
        return rate;
    }

    public String getNote() {
        return note;
    }

    public float getTotalCost() {
        return totalCost;
    }

    /**
     * Returns the same list reference that was passed to the constructor.
     */
    public List<String> getDetails() {
        return details;
    }
}
