/*
 * Stores inspection photo records in local SQLite and reads them back either from those tables or
 * from the remote API, depending on a Boolean flag passed by the caller. Each record is a header
 * row with detail rows. Each detail has one image row whose biz_id is the detail id, and a header
 * may also have a map location row. Writes run inside one database transaction, and deletes are
 * soft: they set is_deleted and edit_date. The update method first reads the current header and
 * details through the local paths of find and findInspectionImageDtlList, then reconciles them
 * with the incoming details. Companion DAOs are created lazily from this.context.
 */
package ue.core.bas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.entity.Image;
import ue.core.bas.entity.InspectionImage;
import ue.core.bas.entity.InspectionImageDtl;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.InspectionImageDtlVo;
import ue.core.bas.vo.InspectionImageVo;
import ue.core.biz.entity.MapLocation;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.util.UUIDUtils;
import ue.core.common.vo.SQLClause;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

/**
 * 巡检图像Dao。
 */
public final class InspectionImageDao extends BaseDao {

	/**
	 * Field names for which getFieldFilterParameters returns choices; the second list adds
	 * "shooter" ahead of the same two names.
	 */
	public final static List<String> fieldFilterParameterNames = Arrays.asList("customer_name",
			"shoot_date");
	public final static List<String> fieldFilterParameterNamesForBoss = Arrays.asList("shooter",
			"customer_name", "shoot_date");

	/**
	 * Fixed range pair for shoot_date: begin_date maps to a ge filter and end_date to an le
	 * filter. The same list instance is handed to every caller of getFieldFilterParameters.
	 */
	private final static List<FieldFilterParameter> shootDateFilterParameters = Arrays.asList(
			new FieldFilterParameter("shoot_date", "begin_date", null,
					FieldFilter.ge("shoot_date", 0)),
			new FieldFilterParameter("shoot_date", "end_date", null,
					FieldFilter.le("shoot_date", 0)));

	/** 企业用户Dao。 */
	private EnterpriseUserDao enterpriseUserDao;
	/** 客户Dao。 */
	private CustomerDao customerDao;
	/** 图像Dao。 */
	private ImageDao imageDao;

	/**
	 * Created from this.context on the first call and cached in the field, so later calls reuse
	 * the same instance.
	 */
	private EnterpriseUserDao getEnterpriseUserDao() {
		if (this.enterpriseUserDao == null) {
			this.enterpriseUserDao = DaoUtils.getInstance(this.context, EnterpriseUserDao.class);
		}
		return enterpriseUserDao;
	}

	/**
	 * Same lazy creation and caching as getEnterpriseUserDao.
	 */
	private CustomerDao getCustomerDao() {
		if (this.customerDao == null) {
			this.customerDao = DaoUtils.getInstance(this.context, CustomerDao.class);
		}
		return customerDao;
	}

	/**
	 * Same lazy creation and caching, used by save and update to insert image rows.
	 */
	private ImageDao getImageDao() {
		if (this.imageDao == null) {
			this.imageDao = DaoUtils.getInstance(this.context, ImageDao.class);
		}
		return imageDao;
	}

	// 删除。
	public void delete(String id) throws DbException {
		// Soft-deletes the header, all of its detail rows, and the image rows whose biz_id is one
		// of those details. All three updates share one transaction and the same edit_date.
		this.checkStringNotEmpty(id, "Id is empty.");
		Long now = DateUtils.nowMillis();
		SQLiteDatabase db = null;
		try {
			db = this.getDb();
			db.beginTransaction();
			// One array serves all three statements, because each binds edit_date first and then
			// the header id. The id is matched against id, inspection_image and the subquery in
			// turn.
			Object[] params = new Object[] { now, id };
			db.execSQL(
					"update bas_inspection_image set is_deleted = 1, edit_date = ? where id = ?",
					params);
			db.execSQL(
					"update bas_inspection_image_dtl set is_deleted = 1, edit_date = ? where inspection_image = ?",
					params);
			// The subquery does not filter on is_deleted, so images of details that were already
			// soft-deleted are marked again and receive the new edit_date.
			db.execSQL(
					"update bas_image set is_deleted = 1, edit_date = ? where biz_id in (select i.id from bas_inspection_image_dtl i where i.inspection_image = ?)",
					params);
			// Reached only when all three updates succeed. A RuntimeException skips this call and
			// is rethrown as DbException.
			db.setTransactionSuccessful();
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			this.endTransaction(db);
		}
	}

	public InspectionImageVo find(Boolean http, String id) throws DbException, HttpException {
		// The Boolean flag is unboxed in the if, so http must not be null.
		this.checkStringNotEmpty(id, "ID is empty.");
		InspectionImageVo inspectionImageVo = null;
		if (http) {
			// Remote path: getObject is given the URL template, the media type and the id. The
			// result is mapped to InspectionImageVo.
			String url = "https://api.example:443/app/inspection_image/%s";
			inspectionImageVo = this.getObject(url,
					"application/vnd.ykx.inspection_image-v1+json",
					id, InspectionImageVo.class);
		} else {
			// The local path starts from an empty VO, so an id with no live row returns an object
			// with all fields unset rather than null.
			inspectionImageVo = new InspectionImageVo();
			Cursor c = null;
			try {
				// The left join keeps headers that have no matching customer, with customer_name
				// left null. Rows with is_deleted = 1 are excluded.
				StringBuilder sql = new StringBuilder("select ");
				sql.append(" i.id, i.is_pushed, c.name customer_name, i.shooter_name, i.shoot_date,");
				sql.append(" i.remark from bas_inspection_image i left join bas_customer c");
				sql.append(" on c.id = i.customer where i.is_deleted = 0 and i.id = ?");
				sql.append(" limit 1");
				c = this.getDb().rawQuery(sql.toString(), new String[] { id });
				if (c != null && c.getCount() > 0) {
					inspectionImageVo = new InspectionImageVo();
					if (c.moveToNext()) {
						int columnCount = c.getColumnCount();
						// Columns are mapped by name rather than position, so reordering the
						// select list is harmless. A selected column with no branch here is
						// silently ignored.
						for (int i = 0; i < columnCount; i++) {
							String columnName = c
									.getColumnName(i);
							if ("id".equals(columnName)) {
								inspectionImageVo.setId(c.getString(i));
							} else if ("is_pushed".equals(columnName)) {
								// is_pushed is stored as an integer flag, and shoot_date as epoch
								// milliseconds, which is how save writes them.
								inspectionImageVo.setIsPushed(TypeUtils.toBoolean(c.getInt(i)));
							} else if ("customer_name".equals(columnName)) {
								inspectionImageVo.setCustomerName(c.getString(i));
							} else if ("shooter_name".equals(columnName)) {
								inspectionImageVo.setShooterName(c.getString(i));
							} else if ("shoot_date".equals(columnName)) {
								inspectionImageVo.setShootDate(TypeUtils.toDate(c.getLong(i)));
							} else if ("remark".equals(columnName)) {
								inspectionImageVo.setRemark(c.getString(i));
							}
						}
					}
				}
			} catch (RuntimeException e) {
				throw new DbException(e);
			} finally {
				this.closeCursor(c);
			}
		}
		return inspectionImageVo;
	}

	/**
	 * 查找巡检图像类别列表。
	 * 
	 * @return List 巡检图像类别列表
	 * @throws DbException
	 */
	public List<String> findInspectionImageCategoryList() throws DbException {
		// Returns every live category name, oldest first by create_date.
		List<String> categories = null;
		Cursor c = null;
		try {
			StringBuilder sql = new StringBuilder("select ");
			sql.append(" name from bas_inspection_image_category where is_deleted = 0 order by create_date asc ");
			c = this.getDb().rawQuery(sql.toString(), null);
			if (c != null && c.getCount() > 0) {
				categories = new ArrayList<String>(c.getCount());
				while (c.moveToNext()) {
					categories.add(c.getString(0));
				}
			} else {
				// With no rows the result is Collections.emptyList(), which cannot be added to,
				// rather than null.
				categories = Collections.emptyList();
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			this.closeCursor(c);
		}
		return categories;
	}

	/**
	 * 查找巡检图像明细列表。
	 * 
	 * @param http
	 *            调用标记
	 * @param id
	 *            ID
	 * @return 巡检图像明细列表
	 * @throws DbException
	 * @throws HttpException
	 */
	public List<InspectionImageDtlVo> findInspectionImageDtlList(Boolean http, String id)
			throws DbException, HttpException {
		// Remote path: the id is formatted into the URL, a synchronous GET is sent, parseMessage
		// extracts the body, and the body is parsed as a JSON array of details.
		this.checkStringNotEmpty(id, "ID is empty.");
		List<InspectionImageDtlVo> inspectionImageDtlVos = null;
		if (http) {
			String url = "https://api.example:443/app/inspection_image/%s/inspection_image_dtl";
			url = String.format(url, id);
			String message = this.parseMessage(HttpUtils.sendSyncReturnMessage(this.context,
					HttpRequest.HttpMethod.GET, url,
					"application/vnd.ykx.inspection_image-v1+json"));
			inspectionImageDtlVos = JSONUtils.parseArray(message, InspectionImageDtlVo.class);
		} else {
			Cursor c = null;
			try {
				StringBuilder sql = new StringBuilder("select ");
				sql.append(" i.id, i.category_name, i.image, i.image_url, i.remark");
				// Only live details of the given header are read. No order by is applied, so row
				// order is whatever SQLite returns.
				sql.append(" from bas_inspection_image_dtl i where i.is_deleted = 0 and i.inspection_image = ?");
				c = this.getDb().rawQuery(sql.toString(), new String[] { id });
				if (c != null && c.getCount() > 0) {
					inspectionImageDtlVos = new ArrayList<>(c.getCount());
					while (c.moveToNext()) {
						InspectionImageDtlVo inspectionImageDtlVo = new InspectionImageDtlVo();
						int columnCount = c.getColumnCount();
						for (int i = 0; i < columnCount; i++) {
							String columnName = c
									.getColumnName(i);
							if ("id".equals(columnName)) {
								inspectionImageDtlVo.setId(c.getString(i));
							} else if ("category_name".equals(columnName)) {
								inspectionImageDtlVo.setCategoryName(c.getString(i));
							} else if ("image".equals(columnName)) {
								inspectionImageDtlVo.setImage(c.getString(i));
							} else if ("image_url".equals(columnName)) {
								// Paths under the SD card directory are local files and are kept
								// as they are. Any other value is treated as server-relative and
								// gets the API host prefixed, so "/img/a.jpg" becomes host plus
								// "/img/a.jpg".
								String imageUrl = c.getString(i);
								if (!imageUrl.startsWith(CommonAttributes.SD_CARD_DIRECTORY)) {
									imageUrl = "https://api.example:443" + imageUrl;
								}
								inspectionImageDtlVo.setImageUrl(imageUrl);
							} else if ("remark".equals(columnName)) {
								inspectionImageDtlVo.setRemark(c.getString(i));
							}
						}
						inspectionImageDtlVos.add(inspectionImageDtlVo);
					}
				} else {
					// No live details yields an unmodifiable empty list. update treats that case
					// as an error.
					inspectionImageDtlVos = Collections.emptyList();
				}
			} catch (RuntimeException e) {
				throw new DbException(e);
			} finally {
				this.closeCursor(c);
			}
		}
		return inspectionImageDtlVos;
	}

	/**
	 * 查找页面。
	 * 
	 * @param http
	 *            调用标记
	 * @param fieldFilters
	 *            字段过滤器
	 * @param fieldOrders
	 *            字段Order
	 * @param pageable
	 *            分页信息
	 * @return 页面
	 * @throws DbException
	 * @throws HttpException
	 */
	public List<InspectionImageVo> findPage(Boolean http, FieldFilter[] fieldFilters,
			FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
		List<InspectionImageVo> inspectionImageVos = null;
		// Remote path: filters, orders and paging are passed through to queryList unchanged.
		if (http) {
			String url = "https://api.example:443/app/inspection_image";
			inspectionImageVos = this.queryList(url,
					"application/vnd.ykx.inspection_image-v1+json", fieldFilters, fieldOrders,
					pageable, InspectionImageVo.class);
		} else {
			// Builds the where, order and limit text together with its bind parameters. The text
			// is appended after "i.is_deleted = 0" and its parameters are bound at the rawQuery
			// call.
			SQLClause sqlClause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and,
					fieldFilters, fieldOrders, pageable);
			StringBuilder sql = new StringBuilder("select ");
			// image_count counts only live details of each header. ifnull turns a missing result
			// into 0.
			sql.append(" i.id, i.is_pushed, i.customer, c.name customer_name, i.shoot_date, ifnull(");
			sql.append(" ( select count(1) from bas_inspection_image_dtl where is_deleted = 0 and");
			sql.append(" inspection_image = i.id ), 0) image_count from bas_inspection_image i left join");
			// Filters built by getFieldFilterParameters use the alias "i", which matches the
			// header alias in this query.
			sql.append(" bas_customer c on c.id = i.customer where i.is_deleted = 0 ").append(sqlClause);
			Cursor c = null;
			try {
				c = this.getDb().rawQuery(sql.toString(), sqlClause.getParameters());
				if (c != null && c.getCount() > 0) {
					inspectionImageVos = new ArrayList<>(c.getCount());
					while (c.moveToNext()) {
						InspectionImageVo inspectionImageVo = new InspectionImageVo();
						int columnCount = c.getColumnCount();
						for (int i = 0; i < columnCount; i++) {
							String columnName = c
									.getColumnName(i);
							if ("id".equals(columnName)) {
								inspectionImageVo.setId(c.getString(i));
							} else if ("is_pushed".equals(columnName)) {
								inspectionImageVo.setIsPushed(TypeUtils.toBoolean(c.getInt(i)));
							} else if ("customer".equals(columnName)) {
								inspectionImageVo.setCustomer(c.getString(i));
							} else if ("customer_name".equals(columnName)) {
								inspectionImageVo.setCustomerName(c.getString(i));
							} else if ("shoot_date".equals(columnName)) {
								inspectionImageVo.setShootDate(TypeUtils.toDate(c.getLong(i)));
							} else if ("image_count".equals(columnName)) {
								inspectionImageVo.setImageCount(c.getInt(i));
							}
						}
						inspectionImageVos.add(inspectionImageVo);
					}
				} else {
					inspectionImageVos = Collections.emptyList();
				}
			} catch (RuntimeException e) {
				throw new DbException(e);
			} finally {
				this.closeCursor(c);
			}
		}
		return inspectionImageVos;
	}

	/**
	 * 获取字段过滤器参数。
	 * 
	 * @param fieldName
	 *            字段名
	 * @return 字段过滤器参数
	 * @throws DbException
	 * @throws HttpException
	 */
	public List<FieldFilterParameter> getFieldFilterParameters(String fieldName)
			throws DbException, HttpException {
		List<FieldFilterParameter> fieldFilterParameters = null;
		// A switch on a String throws NullPointerException when fieldName is null. Names with no
		// case here fall through to the empty list below.
		switch (fieldName) {
		case "shooter":
			// One choice per user returned for the incumbency filters, sorted by name with no
			// paging. Each choice is labelled with the user's name and filters i.shooter for
			// equality with the user's id.
			List<EnterpriseUserVo> enterpriseUserVos = this.getEnterpriseUserDao().findPage(
					EnterpriseUserDao.incumbencyFilters, EnterpriseUserDao.nameAscOrders, null);
			if (CollectionUtils.isNotEmpty(enterpriseUserVos)) {
				fieldFilterParameters = new ArrayList<FieldFilterParameter>(enterpriseUserVos
						.size());
				for (EnterpriseUserVo enterpriseUserVo : enterpriseUserVos) {
					fieldFilterParameters.add(new FieldFilterParameter(fieldName, null,
							enterpriseUserVo.getName(), FieldFilter.eq(fieldName,
									enterpriseUserVo.getId(), "i")));
				}
			}
			break;
		case "customer_name":
			// Customer choices are delegated to CustomerDao with the same "i" alias used by
			// findPage.
			fieldFilterParameters = this.getCustomerDao().findCustomerFieldFilterParameters(
					fieldName, "i");
			break;
		case "shoot_date":
			// The shared static range list is returned as is, not copied.
			fieldFilterParameters = InspectionImageDao.shootDateFilterParameters;
			break;
		}
		// Covers an unknown field name, no users, or a null result from CustomerDao, so callers
		// never receive null.
		if (fieldFilterParameters == null) {
			fieldFilterParameters = Collections.emptyList();
		}
		return fieldFilterParameters;
	}

	public void save(InspectionImage inspectionImage, List<? extends InspectionImageDtl> list,
			MapLocation mapLocation) throws DbException, AlreadyExistsException {
		// Requires a non-null header and at least one detail. A fresh header id is generated, and
		// the audit fields, enterprise, shooter and shoot date are taken from the current
		// principal and the current time. shooter_name, customer and remark are inserted as the
		// caller set them.
		this.checkNotNull(inspectionImage, "InspectionImage is empty.");
		this.checkCollectionNotEmpty(list, "InspectionImage details are empty.");
		Date now = DateUtils.now();
		String id = UUIDUtils.generate();
		inspectionImage.setId(id);
		inspectionImage.setIsDeleted(false);
		inspectionImage.setCreateDateAndEditDate(now);
		inspectionImage.setCreatorAndEditor(PrincipalUtils.getName(this.context));
		inspectionImage.setEnterprise(PrincipalUtils.getEnterpriseId(this.context));
		inspectionImage.setShootDate(now);
		inspectionImage.setShooter(PrincipalUtils.getId(this.context));
		SQLiteDatabase db = null;
		try {
			db = this.getDb();
			db.beginTransaction();
			// For each detail, an image row is saved first so its generated id can be written into
			// the detail's image column. The detail insert follows.
			for (InspectionImageDtl inspectionImageDtl : list) {
				String inspectionImageDtlId;
				// A detail that already carries a valid UUID keeps it. Otherwise a new id is
				// generated and written back onto the caller's object.
				if (UUIDUtils.isUUID(inspectionImageDtl.getId())) {
					inspectionImageDtlId = inspectionImageDtl.getId();
				} else {
					inspectionImageDtlId = UUIDUtils.generate();
					inspectionImageDtl.setId(inspectionImageDtlId);
				}
				inspectionImageDtl.setIsDeleted(false);
				inspectionImageDtl.setCreateDateAndEditDate(now);
				inspectionImageDtl.setCreatorAndEditor(inspectionImage.getCreator());
				inspectionImageDtl.setEnterprise(inspectionImage.getEnterprise());
				inspectionImageDtl.setInspectionImage(id);
				// An empty remark is stored as NULL rather than as an empty string.
				inspectionImageDtl.setRemark(TypeUtils.toNullIfEmpty(inspectionImageDtl.getRemark()));
				Image image = new Image();
				String imageId = UUIDUtils.generate();
				image.setId(imageId);
				image.setIsDeleted(false);
				image.setCreateDateAndEditDate(now);
				image.setCreatorAndEditor(inspectionImage.getCreator());
				image.setEnterprise(inspectionImage.getEnterprise());
				image.setType(Image.Type.inspection);
				image.setBizId(inspectionImageDtlId);
				image.setSourceUrl(inspectionImageDtl.getImageUrl());
				// Passing db lets ImageDao.save use the same open database as the detail inserts.
				this.getImageDao().save(db, image);
				inspectionImageDtl.setImage(imageId);
				// New rows start at INITIAL_VERSION with is_pushed set to FALSE.
				db.execSQL("insert into bas_inspection_image_dtl ("
						+ " id, is_deleted, create_date, edit_date, creator, editor, version,"
						+ " is_pushed, enterprise, inspection_image, category_name, image,"
						+ " image_url, remark ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )",
						new Object[] { inspectionImageDtlId,
								TypeUtils.toInteger(inspectionImageDtl.getIsDeleted()),
								TypeUtils.toLong(now), TypeUtils.toLong(now),
								inspectionImageDtl.getCreator(), inspectionImageDtl.getEditor(),
								CommonAttributes.INITIAL_VERSION, CommonAttributes.FALSE,
								inspectionImageDtl.getEnterprise(),
								inspectionImageDtl.getInspectionImage(),
								inspectionImageDtl.getCategoryName(), inspectionImageDtl.getImage(),
								inspectionImageDtl.getImageUrl(), inspectionImageDtl.getRemark() });
			}
			// The location is written only when both longitude and dimension are non-blank.
			// Otherwise it is skipped without error, and the header is still saved.
			if (mapLocation != null && StringUtils.isNotBlank(mapLocation.getLongitude())
					&& StringUtils.isNotBlank(mapLocation.getDimension())) {
				mapLocation.setId(UUIDUtils.generate());
				mapLocation.setIsDeleted(false);
				mapLocation.setCreateDateAndEditDate(now);
				mapLocation.setCreatorAndEditor(inspectionImage.getCreator());
				mapLocation.setEnterprise(inspectionImage.getEnterprise());
				mapLocation.setRecordDate(now);
				mapLocation.setType(MapLocation.Type.inspectionImage);
				mapLocation.setSourceId(id);
				mapLocation.setLocation(TypeUtils.toNullIfEmpty(mapLocation.getLocation()));
				db.execSQL(
						"insert into biz_map_location ( id, is_deleted, create_date, edit_date, creator, editor, version,"
								+ " is_pushed, enterprise, record_date, type, source_id, longitude, dimension, location) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[] { mapLocation.getId(),
								TypeUtils.toInteger(mapLocation.getIsDeleted()),
								TypeUtils.toLong(now), TypeUtils.toLong(now),
								mapLocation.getCreator(), mapLocation.getEditor(),
								CommonAttributes.INITIAL_VERSION, CommonAttributes.FALSE,
								mapLocation.getEnterprise(),
								TypeUtils.toLong(mapLocation.getRecordDate()),
								TypeUtils.toString(mapLocation.getType()),
								mapLocation.getSourceId(), mapLocation.getLongitude(),
								mapLocation.getDimension(), mapLocation.getLocation() });
			}
			// The header is inserted last, after its details and location. A RuntimeException from
			// any insert skips setTransactionSuccessful and surfaces as DbException.
			db.execSQL("insert into bas_inspection_image ( id, is_deleted, create_date, edit_date,"
					+ " creator, editor, version, is_pushed, enterprise, customer, shooter, shooter_name,"
					+ " shoot_date, remark ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )",
					new Object[] { id, TypeUtils.toInteger(inspectionImage.getIsDeleted()),
							TypeUtils.toLong(now), TypeUtils.toLong(now),
							inspectionImage.getCreator(), inspectionImage.getEditor(),
							CommonAttributes.INITIAL_VERSION, CommonAttributes.FALSE,
							inspectionImage.getEnterprise(), inspectionImage.getCustomer(),
							inspectionImage.getShooter(), inspectionImage.getShooterName(),
							TypeUtils.toLong(inspectionImage.getShootDate()),
							inspectionImage.getRemark() });
			db.setTransactionSuccessful();
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			this.endTransaction(db);
		}
	}

	public void update(InspectionImage inspectionImage, List<InspectionImageDtlVo> updateDetails)
			throws DbException, AlreadyExistsException, HttpException {
		// The header id must already be set. Editor, enterprise, shooter and shooter_name are
		// overwritten from the current principal before any reconciliation.
		this.checkNotNull(inspectionImage, "InspectionImage is empty.");
		this.checkCollectionNotEmpty(updateDetails, "InspectionImage details are empty.");
		Date now = DateUtils.now();
		String id = inspectionImage.getId();
		inspectionImage.setEditDate(now);
		inspectionImage.setEditor(PrincipalUtils.getName(this.context));
		inspectionImage.setEnterprise(PrincipalUtils.getEnterpriseId(this.context));
		inspectionImage.setShooter(PrincipalUtils.getId(this.context));
		inspectionImage.setShooterName(PrincipalUtils.getName(this.context));
		inspectionImage.setRemark(TypeUtils.toNullIfEmpty(inspectionImage.getRemark()));
		for (InspectionImageDtlVo updateDetail : updateDetails) {
			// Only a null id marks a detail as new. An incoming detail whose id matches no stored
			// detail is neither updated nor inserted.
			if (updateDetail.getId() == null) {
				updateDetail.setId(UUIDUtils.generate());
				updateDetail.setCreateDate(now);
				updateDetail.setCreator(inspectionImage.getEditor());
				updateDetail.setIsNew(true);
			}
			updateDetail.setIsDeleted(false);
			updateDetail.setEditDate(now);
			updateDetail.setEditor(inspectionImage.getEditor());
			updateDetail.setEnterprise(inspectionImage.getEnterprise());
			updateDetail.setInspectionImage(id);
			updateDetail.setRemark(TypeUtils.toNullIfEmpty(updateDetail.getRemark()));
		}

		// The current state is read through the local paths before the transaction opens.
		// find(false, ...) returns an object even when no row exists.
		InspectionImage updatingInspectionImage = this.find(false, id);
		if (updatingInspectionImage == null) {
			this.throwDbException("The updating inspectionImage does not exist.");
		}
		// A stored header with no live details is rejected before anything is written.
		List<InspectionImageDtlVo> updatingDetails = this.findInspectionImageDtlList(false, id);
		if (CollectionUtils.isEmpty(updatingDetails)) {
			this.throwDbException("The updating inspectionImage does not contain any inspectionImage details.");
		}
		SQLiteDatabase db = null;
		try {
			db = this.getDb();
			db.beginTransaction();
			updatingInspectionImage.setEditDate(inspectionImage.getEditDate());
			updatingInspectionImage.setEditor(inspectionImage.getEditor());
			updatingInspectionImage.setEnterprise(inspectionImage.getEnterprise());
			updatingInspectionImage.setShooter(inspectionImage.getShooter());
			updatingInspectionImage.setShooterName(inspectionImage.getShooterName());
			updatingInspectionImage.setRemark(inspectionImage.getRemark());
			// Reconciliation: each stored detail is matched by id against the incoming non-new
			// details. Example: stored {A, B} and incoming {A, new X} updates A's remark,
			// soft-deletes B and its image, and later inserts X.
			for (InspectionImageDtlVo updatingDetail : updatingDetails) {
				String updatingInspectionImageDtlId = updatingDetail.getId();
				boolean find = false;
				for (InspectionImageDtlVo updateDetail : updateDetails) {
					// Only the remark, editor and edit_date change on a match. is_pushed is reset
					// to FALSE so the row reads as not pushed.
					if (!updateDetail.isNew() && updatingInspectionImageDtlId.equals(updateDetail.getId())) {
						updatingDetail.setEditor(updatingInspectionImage.getEditor());
						updatingDetail.setRemark(updateDetail.getRemark());
						this.execSQL("update bas_inspection_image_dtl set edit_date = ?, editor = ?,"
								+ " is_pushed = ?, remark = ? where id = ?", TypeUtils.toLong(now),
								updatingDetail.getEditor(), CommonAttributes.FALSE, updatingDetail.getRemark(),
								updatingInspectionImageDtlId);
						find = true;
						break;
					}
				}
				// A stored detail that is absent from the incoming list is soft-deleted. Its image
				// is soft-deleted through biz_id using the same two parameters.
				if (!find) {
					Object[] params = new Object[] { TypeUtils.toLong(now),
							updatingDetail.getId() };
					db.execSQL(
							"update bas_inspection_image_dtl set is_deleted = 1, edit_date = ? where id = ?",
							params);
					db.execSQL("update bas_image set is_deleted = 1, edit_date = ? where biz_id = ?", params);
				}
			}
			for (InspectionImageDtlVo updateDetail : updateDetails) {
				// New details get a fresh image row and are inserted like the details in save. The
				// image creator is whatever creator the caller left on the header, since update
				// never sets it.
				if (updateDetail.isNew()) {
					Image image = new Image();
					String imageId = UUIDUtils.generate();
					image.setId(imageId);
					image.setIsDeleted(false);
					image.setCreateDateAndEditDate(now);
					image.setCreatorAndEditor(inspectionImage.getCreator());
					image.setEnterprise(inspectionImage.getEnterprise());
					image.setType(Image.Type.inspection);
					image.setBizId(updateDetail.getId());
					image.setSourceUrl(updateDetail.getImageUrl());
					this.getImageDao().save(db, image);
					updateDetail.setImage(imageId);
					db.execSQL("insert into bas_inspection_image_dtl ( id, is_deleted, create_date,"
							+ " edit_date, creator, editor, version, is_pushed, enterprise,"
							+ " inspection_image, category_name, image, image_url, remark ) values"
							+ " ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )",
							new Object[] { updateDetail.getId(), TypeUtils.toInteger(updateDetail.getIsDeleted()),
									TypeUtils.toLong(now), TypeUtils.toLong(now), updateDetail.getCreator(),
									updateDetail.getEditor(), CommonAttributes.INITIAL_VERSION,
									CommonAttributes.FALSE, updateDetail.getEnterprise(),
									updateDetail.getInspectionImage(), updateDetail.getCategoryName(),
									updateDetail.getImage(), updateDetail.getImageUrl(), updateDetail.getRemark() });
				}
			}
			// Only edit_date, editor, shooter, shooter_name and remark change, and is_pushed is
			// reset to FALSE. customer and shoot_date are left untouched.
			this.execSQL("update bas_inspection_image set edit_date = ?, editor = ?,"
					+ " is_pushed = ?, shooter = ?, shooter_name = ?, remark = ? where id = ?",
					TypeUtils.toLong(now), updatingInspectionImage.getEditor(), CommonAttributes.FALSE,
					updatingInspectionImage.getShooter(), updatingInspectionImage.getShooterName(),
					updatingInspectionImage.getRemark(), id);
			db.setTransactionSuccessful();
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			this.endTransaction(db);
		}
	}
}
