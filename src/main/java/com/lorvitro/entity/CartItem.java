/*
 * Declares a cart item type that has no fields or methods.
 */
package com.lorvitro.entity;

public class CartItem {

}
