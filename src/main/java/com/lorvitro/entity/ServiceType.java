package com.lorvitro.entity;

/**
 * 服务类型
 *
 */
public enum ServiceType
{

	/**
	 * Declaration order fixes ordinal(), so reordering changes those values.
	 */
	Good,//商品
	Voucher,//代金券
	Watelegas,//水电煤
	Charge,//手机充值
	Lottery,//投注彩票
	AnyBi,//充值歀币
	Cinemacket,//电影票
	AirTicket//机票
}
