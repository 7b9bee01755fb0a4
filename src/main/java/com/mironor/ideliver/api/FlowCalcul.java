/*
 * Contract whose implementers sum flow values received as strings and print the total selected by
 * an int flag.
 */
package com.mironor.ideliver.api;

public interface FlowCalcul {
	
	public void flowSumAdd(String Flow);//实现流量累加

	public void printFlowSum(int flag);//实现打印流量

}
