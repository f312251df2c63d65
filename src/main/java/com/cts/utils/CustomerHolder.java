package com.cts.utils;

import com.cts.model.EmployeeDetails;

/**
 * Hands the task or reminder a list row was opened with on to the details and update screens.
 */
public class CustomerHolder {

	/**
	 * One shared slot: each set replaces the last, and it stays null until a row is opened.
	 */
	private static final CustomerHolder instance = new CustomerHolder();
	private EmployeeDetails employeeDetails;

	public static CustomerHolder getInstance() {
		return instance;
	}

	public EmployeeDetails getEmployeeDetails() {
		return employeeDetails;
	}

	public void setEmployeeDetails(EmployeeDetails employeeDetails) {
		this.employeeDetails = employeeDetails;
	}
}
