/*
 * A plain holder of public fields filled from one FascicleInfo element; isOrdered stays false
 * until it is set.
 */
package com.obletec.bplusc.reader;

/**
 * One volume of a volume list (GetFascicleListRsp.FascicleInfoList.FascicleInfo): its id, name,
 * product, price text, size of its package and whether the account has bought it.
 */
public class FascicleInfo {

	public String fascicleId;

	public String fascicleName;

	public String productId;

	public String feeDescription;

	public String mebSize;

	public boolean isOrdered;
}
