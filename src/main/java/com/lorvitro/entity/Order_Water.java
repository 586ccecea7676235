package com.lorvitro.entity;

/**
 * 水电煤订单。 Only the type of an unused list; it holds nothing.
 */
public class Order_Water {
}
