/*
 * Holds one per-user enterprise setting whose value is kept as a single string and read back
 * through typed getters. Each getter without a default parses the trimmed value, returns null when
 * it is blank, and lets parse failures propagate. Each overload that takes a default catches any
 * RuntimeException and returns the default on a failure or a null result. Multi-valued settings
 * are written with setObjectsValue, which joins items with SEPARATOR, and read with
 * getStringsValue or getEnumsValue, which split on the same token.
 */
package ue.core.bas.entity;

import java.lang.reflect.Array;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.common.entity.BaseEntity;

public final class EnterpriseUserSetting extends BaseEntity {
	
	/**
	 * These are distinct powers of two, so any set of them adds up to a unique sum; for example
	 * BOSS_OWNER plus SALESMAN_OWNER is 1 + 4 = 5.
	 */
	public static final int BOSS_OWNER=1;
	public static final int MANAGER_OWNER=2;
	public static final int SALESMAN_OWNER=4;
	public static final int WH_KEEPER_OWNER=8;
	public static final int PURCHASER_OWNER=16;

	public static enum Code {
		truckSaleWarehouse,//上车*仓库
		orderGoodsQtyForNonTruckSale,//非上车*下单数量
		orderGoodsQtyForTruckSale,//上车*下单数量
		orderGoodsSelectType,//下单选货方式
		moveAutoGoodsSelectType,//移库选货方式
		temporaryWarehouse,//暂存区
		defaultReturnWarehouse//退货默认仓库
	}

	/**
	 * setObjectsValue writes this between items and getStringsValue splits on it, so an item that
	 * itself contains the token comes back split in two.
	 */
	public final static String SEPARATOR = "*&*";
	public final static String TABLE = "bas_enterprise_user_setting";

	private static final long serialVersionUID = 6151274647480564476L;
	private Code code;
	private String enterprise;
	private String enterpriseUser;
	private String remark;
	private String value;
	private Integer  roleOwners;

	/**
	 * Accepts true, yes or 1 and false, no or 0, matching the words in any case after trimming;
	 * any other text, such as 2, yields null rather than an exception.
	 */
	public Boolean getBooleanValue() {
		Boolean b = null;
		if (StringUtils.isNotBlank(value)) {
			String s = value.trim();
			if ("true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s)
					|| "1".equals(s)) {
				b = true;
			} else if ("false".equalsIgnoreCase(s)
					|| "no".equalsIgnoreCase(s) || "0".equals(s)) {
				b = false;
			}
		}
		return b;
	}

	public Boolean getBooleanValue(Boolean b) {
		Boolean value = getBooleanValue();
		return (value != null) ? value : b;
	}

	public Byte getByteValue() {
		Byte b = null;
		if (StringUtils.isNotBlank(value)) {
			String s = value.trim();
			// Throws NumberFormatException for text that is not a whole number or lies outside
			// -128 to 127, such as 200.
			b = Byte.parseByte(s);
		}
		return b;
	}

	public Byte getByteValue(Byte b) {
		Byte value;
		try {
			value = getByteValue();
		} catch (RuntimeException e) {
			value = b;
		}
		return (value != null) ? value : b;
	}

	public Code getCode() {
		return code;
	}

	public Double getDoubleValue() {
		Double d = null;
		if (StringUtils.isNotBlank(value)) {
			String s = value.trim();
			d = Double.parseDouble(s);
		}
		return d;
	}

	public Double getDoubleValue(Double d) {
		Double value;
		try {
			value = getDoubleValue();
		} catch (RuntimeException e) {
			value = d;
		}
		return (value != null) ? value : d;
	}

	public String getEnterprise() {
		return enterprise;
	}

	public String getEnterpriseUser() {
		return enterpriseUser;
	}

	/**
	 * Compares the untrimmed value exactly with each constant's toString, so a leading space or
	 * different letter case matches nothing and gives null; a blank value also gives null. The
	 * class check throws before the value is examined.
	 */
	public <T> T getEnumValue(Class<T> clazz) {
		if (clazz == null || !Enum.class.isAssignableFrom(clazz)) {
			throw new IllegalArgumentException(
					"The first argument must be Class of a enum.");
		}
		T e = null;
		if (StringUtils.isNotBlank(value)) {
			for (T t : clazz.getEnumConstants()) {
				if (value.equals(t.toString())) {
					e = t;
					break;
				}
			}
		}
		return e;
	}

	public <T> T getEnumValue(Class<T> clazz, T e) {
		T value;
		try {
			value = getEnumValue(clazz);
		} catch (RuntimeException ex) {
			value = e;
		}
		return (value != null) ? value : e;
	}

	@SuppressWarnings("unchecked")
	public <T> T[] getEnumsValue(Class<T> clazz) {
		if (clazz == null || (!clazz.isAssignableFrom(Enum.class))
				&& !Enum.class.isAssignableFrom(clazz)) {
			throw new IllegalArgumentException(
					"The first argument must be Class of a enum.");
		}
		T[] tArray = null;
		if (StringUtils.isNotBlank(value)) {
			// Each part of the split value maps to the constant whose toString equals it; a part
			// with no match, including the empty part from a doubled separator, leaves a null slot
			// at its index.
			String[] s = getStringsValue();
			tArray = (T[]) Array.newInstance(clazz, s.length);
			int i = 0;
			for (String e : s) {
				for (T t : clazz.getEnumConstants()) {
					if (e.equals(t.toString())) {
						tArray[i] = t;
						break;
					}
				}
				i++;
			}
		}
		return tArray;
	}

	public <T> T[] getEnumsValue(Class<T> clazz, T[] e) {
		T[] value;
		try {
			value = getEnumsValue(clazz);
		} catch (RuntimeException ex) {
			value = e;
		}
		// One unmatched part is enough to discard the whole array: for a value a*&*x where only a
		// is a constant, the result is the default, not [a, null].
		if (value != null) {
			for (T t : value) {
				if (t == null) {
					value = e;
					break;
				}
			}
		}
		return (value != null) ? value : e;
	}

	public Float getFloatValue() {
		Float f = null;
		if (StringUtils.isNotBlank(value)) {
			String s = value.trim();
			f = Float.parseFloat(s);
		}
		return f;
	}

	public Float getFloatValue(Float f) {
		Float value;
		try {
			value = getFloatValue();
		} catch (RuntimeException e) {
			value = f;
		}
		return (value != null) ? value : f;
	}

	public Integer getIntegerValue() {
		Integer i = null;
		if (StringUtils.isNotBlank(value)) {
			String s = value.trim();
			i = Integer.parseInt(s);
		}
		return i;
	}

	public Integer getIntegerValue(Integer integer) {
		Integer value;
		try {
			value = getIntegerValue();
		} catch (RuntimeException e) {
			value = integer;
		}
		return (value != null) ? value : integer;
	}

	public Long getLongValue() {
		Long l = null;
		if (StringUtils.isNotBlank(value)) {
			String s = value.trim();
			l = Long.parseLong(s);
		}
		return l;
	}

	public Long getLongValue(Long l) {
		Long value;
		try {
			value = getLongValue();
		} catch (RuntimeException e) {
			value = l;
		}
		return (value != null) ? value : l;
	}

	public String getRemark() {
		return remark;
	}

	public Integer getRoleOwners() {
		return roleOwners;
	}

	public Short getShortValue() {
		Short s = null;
		if (StringUtils.isNotBlank(value)) {
			String str = value.trim();
			s = Short.parseShort(str);
		}
		return s;
	}

	public Short getShortValue(Short s) {
		Short value;
		try {
			value = getShortValue();
		} catch (RuntimeException e) {
			value = s;
		}
		return (value != null) ? value : s;
	}

	public String getStringValue() {
		return this.value;
	}

	/**
	 * Unlike the typed getters, only null falls back; an empty or blank value is returned as is.
	 */
	public String getStringValue(String s) {
		return (this.value != null) ? this.value : s;
	}

	/**
	 * Splits on the whole separator as one token and keeps empty parts. So "a*&*b" gives [a, b],
	 * "a*b" gives [a*b], "a*&**&*b" gives [a, , b], and a null value gives null.
	 */
	public String[] getStringsValue() {
		return StringUtils.splitByWholeSeparatorPreserveAllTokens(value, SEPARATOR);
	}

	public String[] getStringsValue(String[] s) {
		String[] value;
		try {
			value = getStringsValue();
		} catch (RuntimeException e) {
			value = s;
		}
		return (value != null) ? value : s;
	}

	public String getValue() {
		return value;
	}

	public void setCode(Code code) {
		this.code = code;
	}

	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	public void setEnterpriseUser(String enterpriseUser) {
		this.enterpriseUser = enterpriseUser;
	}

	/**
	 * A null argument leaves the current value unchanged rather than clearing it; calling
	 * setObjectsValue with no arguments clears it.
	 */
	public void setObjectValue(Object object) {
		if (object != null) {
			this.value = object.toString();
		}
	}

	/**
	 * A null or empty array clears the value. Otherwise each item is converted with toString and
	 * joined, so ("a", 2) becomes a*&*2; StringUtils.join writes a null item as an empty part.
	 */
	public void setObjectsValue(Object... objects) {
		if (ArrayUtils.isEmpty(objects)) {
			this.value = null;
		} else {
			this.value = StringUtils.join(objects, SEPARATOR);
		}
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setRoleOwners(Integer roleOwners) {
		this.roleOwners = roleOwners;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
