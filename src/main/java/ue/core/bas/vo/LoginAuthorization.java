package ue.core.bas.vo;

/**
 * APP登录授权
 */
public enum LoginAuthorization {

    mgmtApp, //管理端

    salesmanApp, //业务员端

    logisticsApp, //物流端

    customerApp //客户端
}
