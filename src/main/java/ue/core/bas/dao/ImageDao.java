/*
 * Reads a business record's images either from the service or from the local bas_image table, and
 * inserts image rows through a database handle the caller supplies. When reading locally, findList
 * prepends the server base to each non-null URL column.
 */
package ue.core.bas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.entity.Image;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.dao.BaseDao;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * DAO - 图片
 * 
 */
public final class ImageDao extends BaseDao {

	/**
	 * 根据ID查找
	 * 
	 * @param fromServer
	 *            是否从服务器查询
	 * 
	 * @param bizId
	 *            业务ID
	 * @return 记录列表
	 * @throws DbException 
	 * @throws HttpException 
	 */
	public List<Image> findList(Boolean fromServer, String bizId) throws DbException, HttpException {
		// bizId is checked before either branch, and fromServer must be non-null because it is
		// unboxed.
		checkStringNotEmpty(bizId, "ID is empty.");
		
		List<Image> imageList;
		if (fromServer) {
			// URL
			String url = String.format("https://api.example:443/app/image/biz/%s", bizId);
			
			// The reply payload from parseMessage is parsed as a JSON array of Image.
			imageList = JSONUtils.parseArray(parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.image-v1+json")), Image.class);
		} else {
			Cursor cursor = null;
			imageList = new ArrayList<>();
			try {
				// Reads only rows that are not marked deleted and that belong to bizId, with bizId
				// bound as a parameter.
				cursor = getDb().rawQuery(" select id, type, biz_id, source_url, large_url, medium_url, thumbnail_url, remark from bas_image where is_deleted = 0 and biz_id = ? ", new String[] { bizId });
				if (cursor != null && cursor.getCount() > 0) {
					while(cursor.moveToNext()) {
						Image image = new Image();
						int columnCount = cursor.getColumnCount();
						for (int i = 0; i < columnCount; i++) {
							String columnName = cursor.getColumnName(i);
							if ("id".equals(columnName)) {
								image.setId(cursor.getString(i));
							} else if ("type".equals(columnName)) {
								// An unknown or null type value makes valueOf throw, and the catch
								// below rethrows that as DbException.
								image.setType(Image.Type.valueOf(cursor.getString(i)));
							} else if ("biz_id".equals(columnName)) {
								image.setBizId(cursor.getString(i));
							} else if ("source_url".equals(columnName)) {
								if (!cursor.isNull(i)) {
									// Non-null paths get the server base prepended; a null column
									// leaves the URL unset instead of producing a bare base.
									image.setSourceUrl("https://api.example:443" + cursor.getString(i));
								}
							} else if ("large_url".equals(columnName)) {
								if (!cursor.isNull(i)) {
									image.setLargeUrl("https://api.example:443" + cursor.getString(i));
								}
							} else if ("medium_url".equals(columnName)) {
								if (!cursor.isNull(i)) {
									image.setMediumUrl("https://api.example:443" + cursor.getString(i));
								}
							} else if ("thumbnail_url".equals(columnName)) {
								if (!cursor.isNull(i)) {
									image.setThumbnailUrl("https://api.example:443" + cursor.getString(i));
								}
							} else if ("remark".equals(columnName)) {
								image.setRemark(cursor.getString(i));
							}
						}
						imageList.add(image);
					}
				} else {
					// No rows returns the immutable empty list in place of the prepared ArrayList,
					// so callers must not add to it.
					imageList = Collections.emptyList();
				}
			} catch (RuntimeException e) {
				throw new DbException(e);
			} finally {
				closeCursor(cursor);
			}
		}
		return imageList;
	}
	
	/**
	 * 插入
	 * 
	 * @param image
	 *            图片
	 */
	public void save(SQLiteDatabase db, Image image) {
		// version and is_pushed are always written as INITIAL_VERSION and FALSE rather than taken
		// from the image, and flags and dates go through TypeUtils conversions. The 17 columns
		// match the 17 placeholders and the array order.
		db.execSQL("insert into bas_image ( id, is_deleted, create_date, edit_date, creator, editor, version, is_pushed"
				+ ", enterprise, type, biz_id, source_url, large_url, medium_url, thumbnail_url, sort, remark ) values"
				+ " ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )", new Object[] { 
						image.getId(), TypeUtils.toInteger(image.getIsDeleted()), TypeUtils.toLong(image.getCreateDate()), TypeUtils.toLong(image.getEditDate()), image.getCreator(), image.getEditor(), CommonAttributes.INITIAL_VERSION, CommonAttributes.FALSE
						, image.getEnterprise(), image.getType(), image.getBizId(),	image.getSourceUrl(), image.getLargeUrl(), image.getMediumUrl(), image.getThumbnailUrl(), image.getSort(), image.getRemark() });
	}
}
