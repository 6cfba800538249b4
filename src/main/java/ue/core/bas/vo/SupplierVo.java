package ue.core.bas.vo;

import ue.core.bas.entity.Supplier;

/**
 * 供应商
 */
public class SupplierVo extends Supplier {
}
