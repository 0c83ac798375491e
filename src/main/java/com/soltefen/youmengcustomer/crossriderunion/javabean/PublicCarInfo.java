package com.soltefen.youmengcustomer.crossriderunion.javabean;

/**
 * 班车线路上的车辆（/rtb/r lineDetail 的 busList）：与公交线路上的车辆同样的字段和排序
 * （status 1/2:运行，3:在候车站，4:已过站，-1:停运；stations -1:已过站或未知）
 */
public class PublicCarInfo extends BusInfo {
}
