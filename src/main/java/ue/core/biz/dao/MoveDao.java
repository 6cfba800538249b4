/*
 * Manages stock-transfer documents, each with a header plus detail lines, moving goods from one
 * warehouse to another. Headers and lines can be read either from the server over HTTP or from the
 * local SQLite tables biz_move and biz_move_dtl. New moves are saved only to the local database,
 * in one transaction. Confirm, delete and update are sent only to the server. Before inserting,
 * save splits each package-promotion line into its component goods, converts each line to the base
 * unit through applyGoodsUnit, and adds the lines up into header totals. findMoveDtlList does the
 * reverse for display and folds package component lines back into one summary line per package.
 * Helper DAOs are created on first use and cached in fields, so they share this DAO's context.
 */
package ue.core.biz.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.dao.ImageDao;
import ue.core.bas.dao.PackagePromotionDao;
import ue.core.bas.dao.SettingDao;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Image;
import ue.core.bas.entity.PackagePromotion;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.PackagePromotionGoodsDtlVo;
import ue.core.biz.entity.Move;
import ue.core.biz.entity.MoveDtl;
import ue.core.biz.vo.MoveDtlVo;
import ue.core.biz.vo.MoveVo;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.GenerateCodeUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.util.UUIDUtils;
import ue.core.common.vo.Message;
import ue.core.common.vo.SQLClause;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.OnhandNumException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 商品移库DAO
 */
public final class MoveDao extends BaseDao {

    /**
     * 处理单位信息
     *
     * @param dtl 单据明细信息
     * @throws DbException 数据库异常
     */
    private void applyGoodsUnit(MoveDtl dtl) throws DbException {
        // The goods record supplies the sale mode, the base, middle and large units, and the
        // conversion quantities. The line's own move unit is compared with these units to choose
        // one of the three branches below.
        GoodsVo goods = getGoodsDao().find(dtl.getGoods());
        goods.getEnableMultiUnit();
        Goods.SaleMode saleMode = goods.getSaleMode();
        String moveUnit = dtl.getMoveUnit();
        BigDecimal moveQty = dtl.getMoveQty();

        String unit = goods.getUnit();
        String midUnit = goods.getMidUnit();
        String luUnit = goods.getLuUnit();
        BigDecimal midQty = goods.getMidQty();
        BigDecimal luQty = goods.getLuQty();

        // A large-unit line is converted to the base unit. For example, moveQty 3 with luQty 12
        // gives qty 36.00, and moveMoney 90 then gives a price of 90 / 36 = 2.5000000000.
        // The product is rounded half up to two decimals. A zero qty gives a price of zero.
        if ((saleMode.equals(Goods.SaleMode.bulkSales) || saleMode.equals(Goods.SaleMode.threeUnitSales)) && (luUnit != null && StringUtils.equals(luUnit, moveUnit))) {
            dtl.setUnit(unit);
            dtl.setQty(moveQty.multiply(luQty).setScale(2, BigDecimal.ROUND_HALF_UP));
            // In save, moveMoney is already set to price times quantity before this method runs.
            // The division therefore works on the line's final amount, kept to ten decimals.
            dtl.setPrice(dtl.getQty().signum() == 0 ? BigDecimal.ZERO : dtl.getMoveMoney().divide(dtl.getQty(), 10, BigDecimal.ROUND_HALF_UP));
        } else if (saleMode.equals(Goods.SaleMode.threeUnitSales) && (midUnit != null && midQty != null && StringUtils.equals(midUnit, moveUnit))) {
            // Only three-unit goods that have both a middle unit and a middle quantity reach this
            // branch. For example, moveQty 2 in the middle unit with midQty 6 gives qty 12.00.
            // With moveMoney 30, the price is 30 / 12 = 2.5000000000.
            dtl.setUnit(unit);
            dtl.setQty(moveQty.multiply(midQty).setScale(2, BigDecimal.ROUND_HALF_UP));
            dtl.setPrice(dtl.getQty().signum() == 0 ? BigDecimal.ZERO : dtl.getMoveMoney().divide(dtl.getQty(), 10, BigDecimal.ROUND_HALF_UP));
        } else {// 非多单位、整件、散件、混合销售时采用单据本身数量、单位等信息
            dtl.setUnit(moveUnit);
            dtl.setQty(moveQty);
            // Base-unit lines keep their own quantity and unit unchanged. A missing move price
            // becomes zero, so the price column is never left empty by this branch.
            dtl.setPrice(dtl.getMovePrice() != null ? dtl.getMovePrice() : BigDecimal.ZERO);
        }
    }

    /**
     * 企业用户数据访问对象
     */
    private EnterpriseUserDao enterpriseUserDao;

    /**
     * 获取企业用户数据访问对象
     *
     * @return 企业用户数据访问对象
     */
    private EnterpriseUserDao getEnterpriseUserDao() {
        // The DAO is built by DaoUtils from this DAO's context on the first call and stored in the
        // field. Later calls reuse it. getFieldFilterParameters uses it to list salesmen and
        // handlers.
        if (enterpriseUserDao == null) {
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        }
        return enterpriseUserDao;
    }

    /**
     * 系统设置
     */
    private SettingDao settingDao;

    /**
     * 获取系统设置
     *
     * @return 系统设置
     */
    private SettingDao getSettingDao() {
        // Built lazily like the other helper DAOs. It is read only by findMoveDtlList, for the
        // detail sort-order setting and the package-printing setting.
        if (settingDao == null) {
            settingDao = DaoUtils.getInstance(context, SettingDao.class);
        }
        return settingDao;
    }

    /**
     * 商品数据访问对象
     */
    private GoodsDao goodsDao;

    /**
     * 获取商品数据访问对象
     *
     * @return 商品数据访问对象
     */
    private GoodsDao getGoodsDao() {
        // Built lazily and shared by applyGoodsUnit, the totals step of save, and the package
        // summary lookup in findMoveDtlList.
        if (goodsDao == null) {
            goodsDao = DaoUtils.getInstance(context, GoodsDao.class);
        }
        return goodsDao;
    }

    /**
     * 图片数据访问对象
     */
    private ImageDao imageDao;

    /**
     * 获取图片数据访问对象
     *
     * @return 图片数据访问对象
     */
    private ImageDao getImageDao() {
        // Built lazily. Only save uses it, to insert the signature image row while the move's
        // transaction is open.
        if (imageDao == null) {
            imageDao = DaoUtils.getInstance(context, ImageDao.class);
        }
        return imageDao;
    }

    /**
     * 套餐促销数据访问对象
     */
    private PackagePromotionDao packagePromotionDao;

    /**
     * 获取套餐促销数据访问对象
     *
     * @return 套餐促销数据访问对象
     */
    private PackagePromotionDao getPackagePromotionDao() {
        // Built lazily. save uses it to list a package's component goods, and findMoveDtlList uses
        // it to load the package price.
        if (packagePromotionDao == null) {
            packagePromotionDao = DaoUtils.getInstance(context, PackagePromotionDao.class);
        }
        return packagePromotionDao;
    }

    /**
     * 确认
     *
     * @param id 主键ID
     * @throws DbException              后台数据库异常
     * @throws HttpException            HTTP异常
     * @throws UpdateDirtyDataException 更新脏数据异常
     * @throws OnhandNumException       库存数量不足异常
     */
    public void confirm(String id) throws DbException, HttpException, UpdateDirtyDataException, OnhandNumException {
        // An empty id is rejected before any network call. The id is formatted into the confirm
        // path and sent as a PUT with the move media type. The returned Message goes to
        // parseMessage, and its return value is not used.
        checkStringNotEmpty(id, "ID is empty.");
        String url = String.format("https://api.example:443/app/move/confirm/%s", id);
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, url, "application/vnd.ykx.move-v1+json");
        parseMessage(message);
    }

    /**
     * 删除
     *
     * @param id 主键ID
     * @throws DbException              后台数据库异常
     * @throws HttpException            HTTP异常
     * @throws UpdateDirtyDataException 更新脏数据异常
     */
    public void delete(String id) throws DbException, HttpException, UpdateDirtyDataException {
        // Only the server copy is addressed: deleteEntity fills the id into the path pattern. No
        // row in the local biz_move table is touched here.
        checkStringNotEmpty(id, "ID is empty.");
        deleteEntity("https://api.example:443/app/move/%s", "application/vnd.ykx.move-v1+json", id);
    }

    /**
     * 获取商品移库
     *
     * @param fromServer 是否从服务器获取
     * @param id         商品移库ID
     * @return 商品移库
     * @throws DbException   后台数据库异常
     * @throws HttpException HTTP异常
     */
    public MoveVo find(Boolean fromServer, String id) throws DbException, HttpException {
        // The id is checked before either branch. fromServer is a Boolean that is unboxed below,
        // so it must not be null.
        checkStringNotEmpty(id, "ID is empty.");
        MoveVo entity;
        if (fromServer) {
            String url = "https://api.example:443/app/move/%s";
            String mediaType = "application/vnd.ykx.move-v1+json";
            // On the server path, getObject fills the id into the path and maps the reply onto a
            // MoveVo. No local row is consulted.
            entity = getObject(url, mediaType, id, MoveVo.class);
        } else {
            // 组建查询SQL语句
            Cursor cursor = null;
            StringBuilder sqlBuilder = new StringBuilder(500);
            // The local query selects the header columns together with the signature and remark
            // fields. Soft-deleted rows are excluded, and at most one row is read.
            sqlBuilder.append("select m.id, m.is_pushed, m.warehouse_out, m.warehouse_in, m.`code`, m.`status`, m.move_date, m.total_lu_qty, m.total_mid_qty, m.total_qty, m.total_money");
            sqlBuilder.append(", m.operator, m.operator_name, m.handlers, m.handlers_name");
            sqlBuilder.append(", m.signature_image, m.signature_image_url");
            sqlBuilder.append(", m.remark");
            sqlBuilder.append(" from biz_move m");
            sqlBuilder.append(" where m.is_deleted = 0 and m.id = ? limit 1");
            String sql = sqlBuilder.toString();
            try {
                cursor = getDb().rawQuery(sql, new String[]{id});
                // Only the first matching row is mapped. When no row matches, the method returns
                // null rather than throwing, so callers must test the result.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                    entity = new MoveVo();
                    int columnCount = cursor.getColumnCount();
                    // Values are matched by column name, not by position. Reordering the select
                    // list therefore does not shift fields, and a column with no matching branch
                    // is simply ignored.
                    for (int i = 0; i < columnCount; i++) {
                        String column = cursor.getColumnName(i);
                        if ("id".equals(column)) {
                            entity.setId(cursor.getString(i));
                        } else if ("is_pushed".equals(column)) {
                            // is_pushed is stored as an integer and turned into a Boolean by
                            // TypeUtils.toBoolean.
                            entity.setIsPushed(TypeUtils.toBoolean(cursor.getInt(i)));
                        } else if ("warehouse_out".equals(column)) {
                            entity.setWarehouseOut(cursor.getString(i));
                        } else if ("warehouse_in".equals(column)) {
                            entity.setWarehouseIn(cursor.getString(i));
                        } else if ("code".equals(column)) {
                            entity.setCode(cursor.getString(i));
                        } else if ("status".equals(column)) {
                            // status holds the enum constant's name as text and is mapped back to
                            // Move.Status.
                            entity.setStatus(TypeUtils.toEnum(cursor.getString(i), Move.Status.class));
                        } else if ("code".equals(column)) {
                            entity.setCode(cursor.getString(i));
                        } else if ("move_date".equals(column)) {
                            // move_date is stored as a long, which is how save writes it through
                            // TypeUtils.toLong, and it is converted back to a Date.
                            entity.setMoveDate(TypeUtils.toDate(cursor.getLong(i)));
                        } else if ("total_lu_qty".equals(column)) {
                            // The totals are stored as REAL. A NULL column leaves the field unset
                            // instead of setting it to zero, so callers can tell a missing total
                            // from an empty one.
                            if (!cursor.isNull(i)) {
                                entity.setTotalLuQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        } else if ("total_mid_qty".equals(column)) {
                            if (!cursor.isNull(i)) {
                                entity.setTotalMidQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        } else if ("total_qty".equals(column)) {
                            if (!cursor.isNull(i)) {
                                entity.setTotalQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        } else if ("total_money".equals(column)) {
                            if (!cursor.isNull(i)) {
                                entity.setTotalMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        } else if ("operator".equals(column)) {
                            entity.setOperator(cursor.getString(i));
                        } else if ("operator_name".equals(column)) {
                            entity.setOperatorName(cursor.getString(i));
                        } else if ("handlers".equals(column)) {
                            entity.setHandlers(cursor.getString(i));
                        } else if ("handlers_name".equals(column)) {
                            entity.setHandlersName(cursor.getString(i));
                        } else if ("signature_image".equals(column)) {
                            entity.setSignatureImage(cursor.getString(i));
                        } else if ("signature_image_url".equals(column)) {
                            entity.setSignatureImageUrl(cursor.getString(i));
                        } else if ("remark".equals(column)) {
                            entity.setRemark(cursor.getString(i));
                        }
                    }
                } else {
                    entity = null;
                }
            } catch (RuntimeException e) {
                // Runtime failures from SQLite are rethrown as DbException. The finally block
                // closes the cursor on both the success and the failure path.
                throw new DbException(e);
            } finally {
                closeCursor(cursor);
            }
        }
        return entity;
    }

    /**
     * 获取商品移库类型明细
     *
     * @param fromServer: 是否从服务器获取
     * @param printPackagePromotion: 打印套餐促销
     * @param move: 商品移库ID
     * @return 商品移库明细
     * @throws DbException 后台数据库异常
     * @throws HttpException HTTP异常
     */
    public List<MoveDtlVo> findMoveDtlList(Boolean fromServer, Boolean printPackagePromotion, String move) throws DbException, HttpException {
        List<MoveDtlVo> moveDtlVoList;
        if (fromServer) {
            // Only the server path checks the id. The local branch passes move straight into the
            // query as its single bound argument.
            checkStringNotEmpty(move, "ID is empty.");
            String url = String.format("https://api.example:443/app/move/%s/move_dtl", move);
            Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.move-v1+json");
            // Here parseMessage yields the JSON array text, which JSONUtils turns into a list of
            // MoveDtlVo.
            String jsonArray = parseMessage(message);
            moveDtlVoList = JSONUtils.parseArray(jsonArray, MoveDtlVo.class);
        } else {
            // 获取查询参数
            String moveDtlSortType = "0";
            // The sort order defaults to "0". A stored setting replaces it only when the setting
            // exists and has a value.
            Setting moveDtlSortTypeSetting = getSettingDao().find(Setting.Code.moveDtlSortType);
            if (moveDtlSortTypeSetting != null && moveDtlSortTypeSetting.getValue() != null) {
                moveDtlSortType = moveDtlSortTypeSetting.getStringValue();
            }
            // 组建查询SQL语句
            Cursor cursor = null;
            StringBuilder sqlBuilder = new StringBuilder(300);
            sqlBuilder.append("select md.id, md.goods, g.code goods_code, g.barcode goods_barcode, g.lu_barcode, g.mid_barcode, g.name goods_name, g.category_name, g.brand_name, g.spec, g.property1, g.property2, g.property3, g.header_image_url, g.enable_multi_unit, g.lu_qty, g.lu_unit, g.mid_qty, g.mid_unit, g.unit, g.available_period, md.move_qty, md.move_unit, md.move_price, md.move_money, md.package_promotion, md.package_qty, md.production_date, md.remark");
            sqlBuilder.append(" from biz_move_dtl md");
            // The left join keeps detail lines even when their goods row is missing or deleted.
            // The goods columns of such lines come back NULL and their fields stay unset.
            sqlBuilder.append(" left join bas_goods g on g.id = md.goods and g.is_deleted = 0");
            sqlBuilder.append(" where md.is_deleted = 0 and md.move = ? ");
            // "0" orders lines by creation time, and "1" by goods code and then barcode. Any other
            // stored value adds no order by clause at all.
            if ("0".equals(moveDtlSortType)) {
                sqlBuilder.append(" order by md.create_date asc ");
            } else if ("1".equals(moveDtlSortType)) {
                sqlBuilder.append(" order by g.code asc, g.barcode asc ");
            }
            String sql = sqlBuilder.toString();
            try {
                cursor = getDb().rawQuery(sql, new String[]{move});
                if (cursor != null && cursor.getCount() > 0) {
                    moveDtlVoList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        MoveDtlVo moveDtlVo = new MoveDtlVo();
                        int columnCount = cursor.getColumnCount();
                        for (int i = 0; i < columnCount; i++) {
                            String column = cursor.getColumnName(i);
                            if ("id".equals(column)) {
                                moveDtlVo.setId(cursor.getString(i));
                            } else if ("goods".equals(column)) {
                                moveDtlVo.setGoods(cursor.getString(i));
                            } else if ("move_qty".equals(column)) {
                                moveDtlVo.setMoveQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            } else if ("move_unit".equals(column)) {
                                moveDtlVo.setMoveUnit(cursor.getString(i));
                            } else if ("move_price".equals(column)) {
                                if (!cursor.isNull(i)) {
                                    moveDtlVo.setMovePrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("move_money".equals(column)) {
                                if (!cursor.isNull(i)) {
                                    moveDtlVo.setMoveMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("package_promotion".equals(column)) {
                                moveDtlVo.setPackagePromotion(cursor.getString(i));
                            } else if ("package_qty".equals(column)) {
                                if (!cursor.isNull(i)) {
                                    moveDtlVo.setPackageQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("package_promotion".equals(column)) {
                                moveDtlVo.setPackagePromotion(cursor.getString(i));
                            } else if ("package_qty".equals(column)) {
                                if (!cursor.isNull(i)) {
                                    moveDtlVo.setPackageQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("goods_code".equals(column)) {
                                moveDtlVo.setGoodsCode(cursor.getString(i));
                            } else if ("goods_barcode".equals(column)) {
                                moveDtlVo.setGoodsBarcode(cursor.getString(i));
                            } else if ("lu_barcode".equals(column)) {
                                moveDtlVo.setLuBarcode(cursor.getString(i));
                            } else if ("mid_barcode".equals(column)) {
                                moveDtlVo.setMidBarcode(cursor.getString(i));
                            } else if ("goods_name".equals(column)) {
                                moveDtlVo.setGoodsName(cursor.getString(i));
                            } else if ("category_name".equals(column)) {
                                moveDtlVo.setCategoryName(cursor.getString(i));
                            } else if ("brand_name".equals(column)) {
                                moveDtlVo.setBrandName(cursor.getString(i));
                            } else if ("spec".equals(column)) {
                                moveDtlVo.setSpec(cursor.getString(i));
                            } else if ("property1".equals(column)) {
                                moveDtlVo.setProperty1(cursor.getString(i));
                            } else if ("property2".equals(column)) {
                                moveDtlVo.setProperty2(cursor.getString(i));
                            } else if ("property3".equals(column)) {
                                moveDtlVo.setProperty3(cursor.getString(i));
                            } else if ("header_image_url".equals(column)) {
                                if (!cursor.isNull(i)) {
                                    // The goods image path is stored relative to the server. It is
                                    // prefixed with the server's base address before reaching the
                                    // view object, and only when it is not NULL.
                                    moveDtlVo.setHeaderImageUrl("https://api.example:443" + cursor.getString(i));
                                }
                            } else if ("enable_multi_unit".equals(column)) {
                                if (!cursor.isNull(i)) {
                                    moveDtlVo.setEnableMultiUnit(TypeUtils.toBoolean(cursor.getInt(i)));
                                }
                            } else if ("unit".equals(column)) {
                                moveDtlVo.setUnit(cursor.getString(i));
                            } else if ("lu_qty".equals(column)) {
                                if (!cursor.isNull(i)) {
                                    moveDtlVo.setLuQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("lu_unit".equals(column)) {
                                moveDtlVo.setLuUnit(cursor.getString(i));
                            } else if ("mid_qty".equals(column)) {
                                if (!cursor.isNull(i)) {
                                    moveDtlVo.setMidQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("mid_unit".equals(column)) {
                                moveDtlVo.setMidUnit(cursor.getString(i));
                            } else if ("available_period".equals(column)) {
                                if (!cursor.isNull(i)) {
                                    moveDtlVo.setAvailablePeriod(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("production_date".equals(column)) {
                                moveDtlVo.setProductionDate(cursor.getString(i));
                            } else if ("remark".equals(column)) {
                                moveDtlVo.setRemark(cursor.getString(i));
                            }
                        }
                        moveDtlVoList.add(moveDtlVo);
                    }
                } else {
                    // An empty result returns an immutable empty list. The package step below
                    // skips empty lists, so callers can get this immutable list and must not add
                    // to it.
                    moveDtlVoList = Collections.emptyList();
                }
            } catch (RuntimeException e) {
                throw new DbException(e);
            } finally {
                closeCursor(cursor);
            }
        }

        // 默认展开套餐，除非设置中给定不能打印套餐
        boolean hasPackagePromotion = true;
        if (printPackagePromotion) {
            Setting canPrintPackagePromotionSetting = getSettingDao().find(Setting.Code.canPrintPackagePromotion);
            if (canPrintPackagePromotionSetting != null && canPrintPackagePromotionSetting.getValue() != null) {
                hasPackagePromotion = canPrintPackagePromotionSetting.getBooleanValue(true);
            }
        }

        // 拆分套餐
        if (hasPackagePromotion && CollectionUtils.isNotEmpty(moveDtlVoList)) {
            List<MoveDtlVo> mVoList = new ArrayList<>();
            List<String> pIdList = new ArrayList<>();// 避免相同的套餐ID重复展开标识
            for (MoveDtlVo moveDtlVo : moveDtlVoList) {
                if (StringUtils.isNotBlank(moveDtlVo.getPackagePromotion())) {
                    String pId = moveDtlVo.getPackagePromotion();
                    // An id goes on the list only after its promotion is found. If the promotion
                    // is missing, the line is dropped, and each later line with that id repeats
                    // the lookup and is dropped too.
                    if (!pIdList.contains(pId)) {
                        PackagePromotion packagePromotion = getPackagePromotionDao().find(pId);
                        if (packagePromotion != null) {
                            // The goods tied to this package are queried with no order and no
                            // paging. The first result stands for the whole package on the summary
                            // line.
                            List<GoodsVo> goodsVoList = getGoodsDao().findPage(
                                    false,
                                    new FieldFilter[]{FieldFilter.eq("package_promotion", pId, "g")},
                                    null,
                                    null
                            );
                            // If no goods are found, no summary line is added. The id is still
                            // recorded below, so the remaining component lines of that package are
                            // also dropped.
                            if (CollectionUtils.isNotEmpty(goodsVoList)) {
                                GoodsVo goodsVo = goodsVoList.get(0);
                                MoveDtlVo mVo = new MoveDtlVo();
                                mVo.setMove(moveDtlVo.getMove());
                                mVo.setGoods(goodsVo.getId());
                                mVo.setPackagePromotion(pId);
                                mVo.setPackageQty(moveDtlVo.getPackageQty());
                                // The package count becomes the summary quantity, and the package
                                // money becomes its price. For example, packageQty 2 and
                                // packageMoney 15 give moveMoney 30, and a missing price counts as
                                // zero.
                                mVo.setMoveQty(moveDtlVo.getPackageQty());
                                mVo.setMovePrice(packagePromotion.getPackageMoney());
                                // The summary line is shown in the package goods' large unit, not
                                // in the units of its components.
                                mVo.setMoveUnit(goodsVo.getLuUnit());
                                mVo.setMoveMoney(mVo.getMoveQty().multiply(mVo.getMovePrice() != null ? mVo.getMovePrice() : BigDecimal.ZERO));
                                mVo.setGoodsCode(goodsVo.getCode());
                                mVo.setGoodsBarcode(goodsVo.getBarcode());
                                mVo.setGoodsName(goodsVo.getName());
                                mVo.setBrandName(goodsVo.getBrandName());
                                mVo.setCategoryName(goodsVo.getCategoryName());
                                mVo.setSpec(goodsVo.getSpec());
                                mVo.setProperty1(goodsVo.getProperty1());
                                mVo.setProperty2(goodsVo.getProperty2());
                                mVo.setProperty3(goodsVo.getProperty3());
                                mVoList.add(mVo);
                            }
                            pIdList.add(pId);
                        }
                    }
                } else {
                    mVoList.add(moveDtlVo);
                }
            }
            // After the fold the method returns a new mutable list holding the summary lines and
            // the plain lines in their first-seen order.
            moveDtlVoList = mVoList;
        }
        return moveDtlVoList;
    }

    /**
     * 分页查询商品移库
     *
     * @param fromServer 是否从服务器获取
     * @param filters    过滤参数
     * @param orders     排序参数
     * @param pageable   分页参数
     * @return 商品移库
     * @throws DbException   后台数据库异常
     * @throws HttpException HTTP异常
     */
    public List<Move> findPage(Boolean fromServer, FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        List<Move> entityList;
        if (fromServer) {
            // On the server path, queryList sends the filters, orders and paging as request
            // parameters and maps the reply onto Move objects.
            entityList = queryList("https://api.example:443/app/move", "application/vnd.ykx.move-v1+json", filters, orders, pageable, Move.class);
        } else {
            // 组建查询SQL语句
            Cursor cursor = null;
            // SQLUtils builds the rest of the where clause, joined with and, plus the order and
            // limit clauses. Filter values are bound from sqlClause.getParameters rather than
            // written into the SQL text.
            SQLClause sqlClause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, filters, orders, pageable);
            StringBuilder sqlBuilder = new StringBuilder(400);
            // The list query leaves out the signature and remark columns. Those fields stay unset
            // on the Move objects returned here; use find for the full header.
            sqlBuilder.append("select m.id, m.is_pushed, m.warehouse_out, m.warehouse_in, m.`code`, m.`status`, m.move_date, m.total_lu_qty, m.total_mid_qty, m.total_qty, m.total_money");
            sqlBuilder.append(", m.operator, m.operator_name, m.handlers, m.handlers_name");
            sqlBuilder.append(" from biz_move m");
            sqlBuilder.append(" where m.is_deleted = 0 ");
            sqlBuilder.append(sqlClause);
            String sql = sqlBuilder.toString();
            try {
                cursor = getDb().rawQuery(sql, sqlClause.getParameters());
                if (cursor != null && cursor.getCount() > 0) {
                    entityList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Move entity = new Move();
                        int columnCount = cursor.getColumnCount();
                        for (int i = 0; i < columnCount; i++) {
                            String column = cursor.getColumnName(i);
                            if ("id".equals(column)) {
                                entity.setId(cursor.getString(i));
                            } else if ("is_pushed".equals(column)) {
                                entity.setIsPushed(TypeUtils.toBoolean(cursor.getInt(i)));
                            } else if ("warehouse_out".equals(column)) {
                                entity.setWarehouseOut(cursor.getString(i));
                            } else if ("warehouse_in".equals(column)) {
                                entity.setWarehouseIn(cursor.getString(i));
                            } else if ("code".equals(column)) {
                                entity.setCode(cursor.getString(i));
                            } else if ("status".equals(column)) {
                                entity.setStatus(TypeUtils.toEnum(cursor.getString(i), Move.Status.class));
                            } else if ("code".equals(column)) {
                                entity.setCode(cursor.getString(i));
                            } else if ("move_date".equals(column)) {
                                entity.setMoveDate(TypeUtils.toDate(cursor.getLong(i)));
                            } else if ("total_lu_qty".equals(column)) {
                                if (!cursor.isNull(i)) {
                                    entity.setTotalLuQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("total_mid_qty".equals(column)) {
                                if (!cursor.isNull(i)) {
                                    entity.setTotalMidQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("total_qty".equals(column)) {
                                if (!cursor.isNull(i)) {
                                    entity.setTotalQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("total_money".equals(column)) {
                                if (!cursor.isNull(i)) {
                                    entity.setTotalMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("operator".equals(column)) {
                                entity.setOperator(cursor.getString(i));
                            } else if ("operator_name".equals(column)) {
                                entity.setOperatorName(cursor.getString(i));
                            } else if ("handlers".equals(column)) {
                                entity.setHandlers(cursor.getString(i));
                            } else if ("handlers_name".equals(column)) {
                                entity.setHandlersName(cursor.getString(i));
                            }
                        }
                        entityList.add(entity);
                    }
                } else {
                    // An empty local result gives a new mutable empty list, so callers can add to
                    // it. findMoveDtlList instead returns an immutable one.
                    entityList = new ArrayList<>(1);
                }
            } catch (RuntimeException e) {
                throw new DbException(e);
            } finally {
                closeCursor(cursor);
            }
        }
        return entityList;
    }

    /**
     * 日期筛选参数
     */
    private static final List<FieldFilterParameter> dateFilterParameters = Arrays.asList(
            new FieldFilterParameter("move_date", "begin_date", null, FieldFilter.ge("move_date", 0)),
            new FieldFilterParameter("move_date", "end_date", null, FieldFilter.le("move_date", 0))
    );

    /**
     * 状态筛选参数
     */
    private static final List<FieldFilterParameter> statusFilterParameters = Arrays.asList(
            new FieldFilterParameter("status", "move_status_created", null, FieldFilter.eq("status", Move.Status.created)),
            new FieldFilterParameter("status", "move_status_finished", null, FieldFilter.eq("status", Move.Status.finished))
    );

    /**
     * 用于商品移库筛选的字段
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList(
            "salesman",
            "handlers",
            "move_date",
            "status"
    );
    /**
     * 业务员用于商品移库筛选的字段
     */
    public static final List<String> fieldFilterParameterNamesForSaleman = Arrays.asList(
            "move_date",
            "status"
    );

    /**
     * 查看指定字段可用的过滤参数
     *
     * @param fieldName 字段名
     * @return 过滤参数
     * @throws DbException   后台数据库异常
     * @throws HttpException HTTP异常
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException, HttpException {
        // fieldName drives a string switch, so it must not be null. Names that match no case fall
        // through to default and end up as an empty list.
        List<FieldFilterParameter> filterParameters;
        switch (fieldName) {
            case "salesman": { // 业务员
                // Salesman options come from users matching salesmanFilters, sorted by name. Each
                // option filters moves whose operator column equals that user's id, so the field
                // name salesman maps to the operator column.
                List<EnterpriseUserVo> enterpriseUserVoList = getEnterpriseUserDao().findPage(
                        EnterpriseUserDao.salesmanFilters,
                        EnterpriseUserDao.nameAscOrders,
                        null
                );
                if (CollectionUtils.isNotEmpty(enterpriseUserVoList)) {
                    filterParameters = new ArrayList<>(enterpriseUserVoList.size());
                    for (EnterpriseUserVo enterpriseUserVo : enterpriseUserVoList) {
                        filterParameters.add(
                                new FieldFilterParameter(fieldName,
                                        null,
                                        enterpriseUserVo.getName(),
                                        FieldFilter.eq("operator", enterpriseUserVo.getId())
                                )
                        );
                    }
                } else {
                    filterParameters = null;
                }
                break;
            }
            case "handlers": { // 经手人
                // Handler options come from users matching incumbencyFilters, sorted by name. Each
                // option filters on the handlers column with the user's id.
                List<EnterpriseUserVo> enterpriseUserVoList = getEnterpriseUserDao().findPage(
                        EnterpriseUserDao.incumbencyFilters,
                        EnterpriseUserDao.nameAscOrders,
                        null
                );
                if (CollectionUtils.isNotEmpty(enterpriseUserVoList)) {
                    filterParameters = new ArrayList<>(enterpriseUserVoList.size());
                    for (EnterpriseUserVo enterpriseUserVo : enterpriseUserVoList) {
                        filterParameters.add(
                                new FieldFilterParameter(fieldName,
                                        null,
                                        enterpriseUserVo.getName(),
                                        FieldFilter.eq("handlers", enterpriseUserVo.getId())
                                )
                        );
                    }
                } else {
                    filterParameters = null;
                }
                break;
            }
            case "move_date": // 日期
                // Date and status options return the shared static lists built with Arrays.asList.
                // These lists have a fixed size, so callers must not add or remove entries.
                filterParameters = dateFilterParameters;
                break;
            case "status": // 状态
                filterParameters = statusFilterParameters;
                break;
            default: // 未定义
                filterParameters = null;
        }
        // A null result from any branch becomes an immutable empty list, so callers never receive
        // null.
        return filterParameters != null ? filterParameters : Collections.<FieldFilterParameter>emptyList();
    }

    /**
     * 保存
     *
     * @param entity             实体
     * @param moveDtlEntityList  实体明细对象
     * @throws AlreadyExistsException 已存在异常
     * @throws DbException            数据库异常
     * @throws HttpException          HTTP异常
     */
    public void save(Move entity, List<MoveDtl> moveDtlEntityList) throws AlreadyExistsException, DbException, HttpException {
        // 检查参数
        checkNotNull(entity, "Move is empty.");

        // 对套餐进行拆分
        List<MoveDtl> dtlList = new ArrayList<>();
        // moveDtlEntityList is iterated directly and must not be null. The caller's lines are
        // collected into dtlList, and every later step works on that list.
        for (MoveDtl moveDtl : moveDtlEntityList) {
            // A package line is replaced by one line per component. For example, a package line
            // with moveQty 3 and a component qty 2 gives a component moveQty of 6, with packageQty
            // 3. If the package has no components, the line is dropped with nothing in its place.
            if (StringUtils.isNotBlank(moveDtl.getPackagePromotion())) { // 套餐
                String packagePromotion = moveDtl.getPackagePromotion();
                List<PackagePromotionGoodsDtlVo> packagePromotionGoodsDtlVoList = getPackagePromotionDao().findPackagePromotionGoodsDtlList(packagePromotion);
                if (CollectionUtils.isNotEmpty(packagePromotionGoodsDtlVoList)) {
                    for (PackagePromotionGoodsDtlVo packagePromotionGoodsDtlVo : packagePromotionGoodsDtlVoList) {
                        MoveDtl componentDtl = new MoveDtl();
                        componentDtl.setGoods(packagePromotionGoodsDtlVo.getGoods());
                        componentDtl.setPackagePromotion(moveDtl.getPackagePromotion());
                        // packageQty records how many packages were moved. findMoveDtlList later
                        // uses it as the quantity of the folded summary line.
                        componentDtl.setPackageQty(moveDtl.getMoveQty());

                        componentDtl.setMoveUnit(packagePromotionGoodsDtlVo.getUnit());
                        // Gift components are priced at zero, so they add nothing to moveMoney or
                        // to the header's totalMoney.
                        if (!packagePromotionGoodsDtlVo.getIsGift()) {
                            componentDtl.setMovePrice(packagePromotionGoodsDtlVo.getPrice());
                        } else {
                            componentDtl.setMovePrice(BigDecimal.ZERO);
                        }
                        componentDtl.setMoveQty(packagePromotionGoodsDtlVo.getQty().multiply(moveDtl.getMoveQty()));
                        dtlList.add(componentDtl);
                    }
                }
            } else {
                dtlList.add(moveDtl);
            }
        }

        // 自动填写
        Date now = DateUtils.now();
        // A new id is generated every time, so any id already on the entity is overwritten, and
        // save always inserts a new move.
        String entityId = UUIDUtils.generate();
        entity.setId(entityId);
        entity.setIsDeleted(false);
        // One instant, now, serves as the create and edit time of the header, every detail line,
        // and the signature image, and also as the move date.
        entity.setCreateDateAndEditDate(now);
        entity.setCreatorAndEditor(PrincipalUtils.getName(context));
        String enterpriseId = PrincipalUtils.getEnterpriseId(context);
        entity.setEnterprise(enterpriseId);

        // The document code comes from GenerateCodeUtils for the biz_move table. It is produced
        // before the transaction opens.
        entity.setCode(GenerateCodeUtils.generateCode(context, "biz_move", "operator", "S"));
        // The move date, the created status, and both operator and handler set to the signed-in
        // user replace whatever values the caller put on these fields.
        entity.setMoveDate(now);
        entity.setStatus(Move.Status.created);
        entity.setOperator(PrincipalUtils.getId(context));
        entity.setOperatorName(PrincipalUtils.getName(context));
        entity.setHandlers(PrincipalUtils.getId(context));
        entity.setHandlersName(PrincipalUtils.getName(context));

        // An empty remark is stored as NULL, as are empty package, production date and line remark
        // values below.
        entity.setRemark(TypeUtils.toNullIfEmpty(entity.getRemark()));

        // 保存
        SQLiteDatabase db = null;
        try {
            db = getDb();
            // The header, every detail line and the signature image row are written inside this
            // one transaction. Any failure leaves none of them in the database.
            db.beginTransaction();

            BigDecimal totalLuQty = BigDecimal.ZERO;
            BigDecimal totalMidQty = BigDecimal.ZERO;
            BigDecimal totalQty = BigDecimal.ZERO;
            BigDecimal totalMoney = BigDecimal.ZERO;

            // All detail ids share one UUID with its last three characters removed, followed by a
            // three-digit counter. Each id therefore keeps the UUID's length while the counter
            // stays at three digits.
            String moveDtlIdPrefix = UUIDUtils.generate();
            // 流水号前缀
            String moveDtlIdPrefixLevel10100 = moveDtlIdPrefix.substring(0, moveDtlIdPrefix.length() - 3);
            // 流水号后缀
            int moveDtlIdSuffixLevel10100 = 99;

            for (MoveDtl moveDtl : dtlList) {
                // 主键ID
                String detailId = moveDtlIdPrefixLevel10100 + String.valueOf(++moveDtlIdSuffixLevel10100);
                moveDtl.setId(detailId);
                moveDtl.setIsDeleted(false);
                moveDtl.setCreateDateAndEditDate(now);
                // The creator, enterprise and move id are copied from the header fields filled in
                // above. The header must therefore be prepared before this loop runs.
                moveDtl.setCreatorAndEditor(entity.getCreator());
                moveDtl.setEnterprise(entity.getEnterprise());
                moveDtl.setMove(entity.getId());
                // A missing price becomes zero. moveMoney is then recomputed as price times
                // moveQty and overrides any caller value: for example, price 2.5 and qty 4 give
                // 10.0.
                moveDtl.setMovePrice(moveDtl.getMovePrice() != null ? moveDtl.getMovePrice() : BigDecimal.ZERO);
                moveDtl.setMoveMoney(moveDtl.getMovePrice().multiply(moveDtl.getMoveQty()));
                moveDtl.setPackagePromotion(TypeUtils.toNullIfEmpty(moveDtl.getPackagePromotion()));
                moveDtl.setProductionDate(TypeUtils.toNullIfEmpty(moveDtl.getProductionDate()));
                moveDtl.setRemark(TypeUtils.toNullIfEmpty(moveDtl.getRemark()));

                // 处理单位信息
                applyGoodsUnit(moveDtl);

                // 累计金额
                totalMoney = totalMoney.add(moveDtl.getMoveMoney() != null ? moveDtl.getMoveMoney() : BigDecimal.ZERO);

                // 保存商品移库明细
                String goodsId = moveDtl.getGoods();
                // The goods are read again, after applyGoodsUnit and after moveMoney has been
                // added to totalMoney, to decide which header quantity total this line counts
                // toward.
                GoodsVo goodsVo = getGoodsDao().find(goodsId);
                Goods.SaleMode saleMode = goodsVo.getSaleMode();

                String unit = goodsVo.getUnit();
                String midUnit = goodsVo.getMidUnit();
                String luUnit = goodsVo.getLuUnit();
                String moveUnit = moveDtl.getMoveUnit();
                // For bulk, three-unit or multi-unit goods, the move unit is matched against each
                // unit name, and the raw moveQty, not the converted base quantity, is added to the
                // matching total. If two unit names are equal, the quantity counts in both totals.
                if (saleMode.equals(Goods.SaleMode.bulkSales) || saleMode.equals(Goods.SaleMode.threeUnitSales) || goodsVo.getEnableMultiUnit()) {
                    if (StringUtils.isNotBlank(unit) && StringUtils.equals(unit, moveUnit)) {
                        totalQty = totalQty.add(moveDtl.getMoveQty() != null ? moveDtl.getMoveQty() : BigDecimal.ZERO);
                    }
                    if (StringUtils.isNotBlank(midUnit) && StringUtils.equals(midUnit, moveUnit)) {
                        totalMidQty = totalMidQty.add(moveDtl.getMoveQty() != null ? moveDtl.getMoveQty() : BigDecimal.ZERO);
                    }
                    if (StringUtils.isNotBlank(luUnit) && StringUtils.equals(luUnit, moveUnit)) {
                        totalLuQty = totalLuQty.add(moveDtl.getMoveQty() != null ? moveDtl.getMoveQty() : BigDecimal.ZERO);
                    }
                } else {// 非多单位时按销售模式累计数量
                    // Other goods count by sale mode only: whole-case sales add to the large-unit
                    // total and spare-part sales add to the base total. Any other mode adds to no
                    // quantity total.
                    if (saleMode.equals(Goods.SaleMode.entireSales)) {
                        totalLuQty = totalLuQty.add(moveDtl.getMoveQty() != null ? moveDtl.getMoveQty() : BigDecimal.ZERO);
                    } else if (saleMode.equals(Goods.SaleMode.sparePartsSales)) {
                        totalQty = totalQty.add(moveDtl.getMoveQty() != null ? moveDtl.getMoveQty() : BigDecimal.ZERO);
                    }
                }

                StringBuilder insertMoveDtlSql = new StringBuilder(500);
                insertMoveDtlSql.append("insert into biz_move_dtl ");
                insertMoveDtlSql.append(" ( id, is_deleted, create_date, edit_date, creator, editor, version, is_pushed, enterprise");
                insertMoveDtlSql.append(", move, goods, move_unit, move_qty, move_price, move_money");
                insertMoveDtlSql.append(", unit, qty, price");
                insertMoveDtlSql.append(", package_promotion, package_qty");
                insertMoveDtlSql.append(", production_date, remark )");
                insertMoveDtlSql.append(" values ( ?, ?, ?, ?, ?, ?, ?, ?, ?");
                insertMoveDtlSql.append(", ?, ?, ?, ?, ?, ?");
                insertMoveDtlSql.append(", ?, ?, ?");
                insertMoveDtlSql.append(", ?, ?");
                insertMoveDtlSql.append(", ?, ? )");
                // The values follow the column list in order. version starts at INITIAL_VERSION
                // and is_pushed at FALSE. unit, qty and price are the converted values set by
                // applyGoodsUnit.
                db.execSQL(insertMoveDtlSql.toString(), new Object[]{
                        detailId, TypeUtils.toInteger(moveDtl.getIsDeleted()), TypeUtils.toLong(now), TypeUtils.toLong(now), moveDtl.getCreator(), moveDtl.getEditor(), CommonAttributes.INITIAL_VERSION, CommonAttributes.FALSE, moveDtl.getEnterprise(),
                        moveDtl.getMove(), moveDtl.getGoods(), moveDtl.getMoveUnit(), TypeUtils.toDouble(moveDtl.getMoveQty()), TypeUtils.toDouble(moveDtl.getMovePrice(), null), TypeUtils.toDouble(moveDtl.getMoveMoney(), null),
                        moveDtl.getUnit(), TypeUtils.toDouble(moveDtl.getQty()), TypeUtils.toDouble(moveDtl.getPrice(), null),
                        moveDtl.getPackagePromotion(), TypeUtils.toDouble(moveDtl.getPackageQty(), null),
                        moveDtl.getProductionDate(), moveDtl.getRemark()
                });
            }

            // The totals are copied to the header only after every line has been processed, and
            // before the header insert reads them.
            entity.setTotalLuQty(totalLuQty);
            entity.setTotalMidQty(totalMidQty);
            entity.setTotalQty(totalQty);
            entity.setTotalMoney(totalMoney);

            // A signature URL creates an image row of type orderSignature linked to the new move
            // id. The open db handle is passed along, and the image id is stored on the header as
            // signature_image.
            if (StringUtils.isNotBlank(entity.getSignatureImageUrl())) { // 签名图片URL
                Image signatureImage = new Image();
                String id = UUIDUtils.generate();
                signatureImage.setId(id);
                signatureImage.setIsDeleted(false);
                signatureImage.setCreateDateAndEditDate(now);
                signatureImage.setCreatorAndEditor(entity.getCreator());
                signatureImage.setEnterprise(entity.getEnterprise());
                signatureImage.setType(Image.Type.orderSignature);
                signatureImage.setBizId(entityId);
                signatureImage.setSourceUrl(entity.getSignatureImageUrl());
                getImageDao().save(db, signatureImage);
                entity.setSignatureImage(id);// 将签名图片主键ID写入实体
            }

            // The header is inserted last, so it carries the finished totals and the signature
            // image id.
            StringBuilder insertEntitySql = new StringBuilder(500);
            insertEntitySql.append("insert into biz_move");
            insertEntitySql.append( " ( id, is_deleted, create_date, edit_date, creator, editor, version, is_pushed, enterprise");
            insertEntitySql.append(", warehouse_out, warehouse_in, code, status, move_date, total_lu_qty, total_mid_qty, total_qty, total_money, operator, operator_name, handlers, handlers_name");
            insertEntitySql.append(", signature_image, signature_image_url, remark )");
            insertEntitySql.append( " values ( ?, ?, ?, ?, ?, ?, ?, ?, ?");
            insertEntitySql.append(", ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?");
            insertEntitySql.append(", ?, ?, ? )");
            db.execSQL(insertEntitySql.toString(), new Object[]{
                    entityId, TypeUtils.toInteger(entity.getIsDeleted()), TypeUtils.toLong(now), TypeUtils.toLong(now), entity.getCreator(), entity.getEditor(), CommonAttributes.INITIAL_VERSION, CommonAttributes.FALSE, entity.getEnterprise(),
                    entity.getWarehouseOut(), entity.getWarehouseIn(), entity.getCode(), TypeUtils.toString(entity.getStatus()), TypeUtils.toLong(entity.getMoveDate()), TypeUtils.toDouble(entity.getTotalLuQty(), null), TypeUtils.toDouble(entity.getTotalMidQty(), null), TypeUtils.toDouble(entity.getTotalQty(), null), TypeUtils.toDouble(entity.getTotalMoney(), null), entity.getOperator(), entity.getOperatorName(), entity.getHandlers(), entity.getHandlersName(),
                    entity.getSignatureImage(), entity.getSignatureImageUrl(), entity.getRemark()
            });

            // The transaction is marked successful only after every insert has run. If an
            // exception skips this line, endTransaction in finally rolls everything back.
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            endTransaction(db);
        }
    }

    /**
     * 更新
     *
     * @param entity              实体
     * @param moveDtlEntityList  实体明细对象
     * @throws DbException              数据库异常
     * @throws HttpException            HTTP异常
     * @throws UpdateDirtyDataException 更新脏数据异常
     * @throws OnhandNumException       库存数量不足异常
     */
    public void update(Move entity, List<MoveDtl> moveDtlEntityList) throws DbException, HttpException, UpdateDirtyDataException, OnhandNumException {
        // 检查参数
        checkNotNull(entity, "Move is empty.");

        // 数据预处理
        entity.setRemark(TypeUtils.toNullIfEmpty(entity.getRemark()));
        // Only remarks are normalised here, with empty text turned into null. The lines are sent
        // as given: unlike save, there is no package splitting, unit conversion or total
        // calculation.
        if (moveDtlEntityList != null && !moveDtlEntityList.isEmpty()) {
            for (MoveDtl moveDtl : moveDtlEntityList) {
                moveDtl.setRemark(TypeUtils.toNullIfEmpty(moveDtl.getRemark()));
            }
        }

        // 签名图片URL是否变更
        boolean isSignatureImageUrlChanged;
        // The server copy is read to compare signature URLs. The comparison decides whether a
        // signature file needs to be uploaded.
        MoveVo oldEntity = find(true, entity.getId());
        String oldSignatureImageUrl = oldEntity.getSignatureImageUrl();
        // The flag is true only when the new URL is non-blank and either the old one is blank or
        // differs. For example, old a.png and new b.png give true, while a blank new URL gives
        // false.
        isSignatureImageUrlChanged = StringUtils.isNotBlank(entity.getSignatureImageUrl()) ? (StringUtils.isNotBlank(oldSignatureImageUrl) ? !StringUtils.equals(entity.getSignatureImageUrl(), oldSignatureImageUrl) : true) : false;

        // 更新
        String url = String.format("https://api.example:443/app/move/%s", entity.getId());
        RequestParams params = new RequestParams();
        // The header and the lines travel as two JSON form fields, moveJson and moveDtlsJson, in
        // one request.
        String moveJson = JSONUtils.toJSONString(entity);
        String moveDtlsJson = JSONUtils.toJSONString(moveDtlEntityList);
        params.addBodyParameter("moveJson", moveJson);
        params.addBodyParameter("moveDtlsJson", moveDtlsJson);
        if (isSignatureImageUrlChanged) {
            if (StringUtils.isNotBlank(entity.getSignatureImageUrl())) { // 签名图片URL
                // The signature URL is treated as a local file path. The file is attached only
                // when it exists and is readable; otherwise the update is sent without a file.
                File signatureImage = new File(entity.getSignatureImageUrl());
                if (signatureImage.exists() && signatureImage.canRead()) {
                    params.addBodyParameter("signatureImage", signatureImage);
                }
            }
        }
        // The form is sent as a POST with the move media type to the header's path. The reply goes
        // to parseMessage, and its return value is not used.
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST, url, "application/vnd.ykx.move-v1+json", params);
        parseMessage(message);
    }

}
