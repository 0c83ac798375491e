/*
 * An empty public class: it declares no fields and no methods.
 */
package com.soltefen.youmengcustomer.crossriderunion.javabean;

public class BaseEntity {
}
