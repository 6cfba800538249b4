/*
 * Registers fastjson deserializers for SyncRecord, SyncTable and AppPushResult on one shared
 * instance, so parses that pass getInstance() build these types. Each deserializer extends
 * MapDeserializer, which maps a JSON null to a Java null and otherwise hands the parser to its own
 * parse method. SyncTable parsing reads a LinkedHashMap of record lists, so every list element
 * goes through the SyncRecord deserializer registered first.
 */
package ue.core.sync.vo.parser;

import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ue.core.sync.vo.AppPushResult;
import ue.core.sync.vo.SyncRecord;
import ue.core.sync.vo.SyncTable;

/**
 * 解析同步结果的fastjson配置：把表数据解析成{@link SyncTable}（值为{@link SyncRecord}列表），
 * 把提交结果的版本号解析成Long。
 */
public final class ParserConfig extends com.alibaba.fastjson.parser.ParserConfig {

	/**
	 * The anonymous TypeReference subclass captures the full generic type, so parseObject knows
	 * that list elements are SyncRecord and uses the registered deserializer for them.
	 */
	private static final Type RECORDS_BY_TABLE = new TypeReference<LinkedHashMap<String, List<SyncRecord>>>() {
	}.getType();

	private static final Type VERSIONS_BY_TABLE = new TypeReference<LinkedHashMap<String, Long>>() {
	}.getType();

	private static final ParserConfig instance = new ParserConfig();

	private ParserConfig() {
		putDeserializer(SyncRecord.class, new MapDeserializer() {
			@Override
			protected Object parse(DefaultJSONParser parser, Object fieldName) {
				SyncRecord record = new SyncRecord();
				parser.parseObject(record, fieldName);
				return record;
			}
		});
		putDeserializer(SyncTable.class, new MapDeserializer() {
			@Override
			protected Object parse(DefaultJSONParser parser, Object fieldName) {
				Map<String, List<SyncRecord>> recordsByTable = parser.parseObject(RECORDS_BY_TABLE);
				// Sized to the number of parsed tables; entries are copied in LinkedHashMap order,
				// which is the order in which they appeared in the JSON text.
				SyncTable table = new SyncTable(recordsByTable.size());
				for (Map.Entry<String, List<SyncRecord>> entry : recordsByTable.entrySet()) {
					table.put(entry.getKey(), entry.getValue());
				}
				return table;
			}
		});
		putDeserializer(AppPushResult.class, new MapDeserializer() {
			@Override
			protected Object parse(DefaultJSONParser parser, Object fieldName) {
				Map<String, Long> versionsByTable = parser.parseObject(VERSIONS_BY_TABLE);
				AppPushResult result = new AppPushResult();
				result.putAll(versionsByTable);
				return result;
			}
		});
	}

	public static ParserConfig getInstance() {
		return instance;
	}

	/**
	 * JSON对象的反序列化器，JSON null解析为null。
	 */
	private abstract static class MapDeserializer implements ObjectDeserializer {

		@SuppressWarnings("unchecked")
		@Override
		public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
			if (parser.lexer.token() == JSONToken.NULL) {
				// The null token is consumed before returning so that the parser doesn't read it
				// again; the next token is expected to be a comma, as inside an object or array.
				parser.lexer.nextToken(JSONToken.COMMA);
				return null;
			}
			return (T) parse(parser, fieldName);
		}

		protected abstract Object parse(DefaultJSONParser parser, Object fieldName);

		@Override
		public int getFastMatchToken() {
			// Tells fastjson that each of these types starts with an opening brace.
			return JSONToken.LBRACE;
		}
	}
}
