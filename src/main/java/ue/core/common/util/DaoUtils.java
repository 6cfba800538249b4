/*
 * Keeps one shared instance of each DAO class in a map keyed by the class's simple name and hands
 * it out on request. The map is filled once, when the class is first loaded, by reflectively
 * constructing every listed DAO. After that the map is only read. Each lookup goes through
 * findDao, which rejects a null Context and points the returned instance at the application
 * context before returning it. Every caller therefore gets the same object, and that object
 * carries whichever application context was set on it most recently.
 */
package ue.core.common.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ue.core.bas.dao.AccountDao;
import ue.core.bas.dao.AnnounceMessageDao;
import ue.core.bas.dao.BillCodeDao;
import ue.core.bas.dao.CustomerDao;
import ue.core.bas.dao.CustomerVisitDao;
import ue.core.bas.dao.DepartmentDao;
import ue.core.bas.dao.EnterpriseDao;
import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.dao.EnterpriseUserSettingDao;
import ue.core.bas.dao.GiftTypeDao;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.dao.GoodsNegotiatedPriceDao;
import ue.core.bas.dao.GoodsPriceCategoryDao;
import ue.core.bas.dao.GoodsPriceDao;
import ue.core.bas.dao.GoodsStockDao;
import ue.core.bas.dao.ImageDao;
import ue.core.bas.dao.InspectionImageDao;
import ue.core.bas.dao.NoticeDao;
import ue.core.bas.dao.PackagePromotionDao;
import ue.core.bas.dao.ReturnReasonDao;
import ue.core.bas.dao.RoleAppPermissionDao;
import ue.core.bas.dao.SettingDao;
import ue.core.bas.dao.SettlementDao;
import ue.core.bas.dao.SupplierDao;
import ue.core.bas.dao.TimePromotionDao;
import ue.core.bas.dao.WarehouseDao;
import ue.core.biz.dao.AccountBalanceDao;
import ue.core.biz.dao.BorrowInOutDao;
import ue.core.biz.dao.CheckStockDao;
import ue.core.biz.dao.DeliveryAccountsDao;
import ue.core.biz.dao.FeeDao;
import ue.core.biz.dao.HandOverAccountsDao;
import ue.core.biz.dao.InnerFeeDao;
import ue.core.biz.dao.InnerPreReceiptDao;
import ue.core.biz.dao.MapLocationDao;
import ue.core.biz.dao.MoveDao;
import ue.core.biz.dao.OrderDao;
import ue.core.biz.dao.OrderPlacingDao;
import ue.core.biz.dao.OweOrderReceiveDao;
import ue.core.biz.dao.PreReceiptDao;
import ue.core.biz.dao.PurchaseDao;
import ue.core.biz.dao.ReceiptDao;
import ue.core.biz.dao.TemporaryOrderDao;
import ue.core.biz.dao.UnApprovedItemDao;
import ue.core.biz.dao.VehicleSchedulingDao;
import ue.core.common.dao.BaseDao;
import ue.core.exception.CoreRuntimeException;
import ue.core.report.dao.BillingRateDao;
import ue.core.report.dao.BillingTotalDao;
import ue.core.report.dao.BrandAnalysisDao;
import ue.core.report.dao.BrandRankDao;
import ue.core.report.dao.CarInOutStockDao;
import ue.core.report.dao.CategoryAnalyseDao;
import ue.core.report.dao.CommissionCalculateTotalDao;
import ue.core.report.dao.ConcurrentComparisonDao;
import ue.core.report.dao.CurCapitalDao;
import ue.core.report.dao.CustomerAnalysisDao;
import ue.core.report.dao.CustomerRankDao;
import ue.core.report.dao.CustomerReceivableAndDebtReportDao;
import ue.core.report.dao.DeliveryReportDao;
import ue.core.report.dao.FactoryFeeReportDao;
import ue.core.report.dao.FeeReportDao;
import ue.core.report.dao.GoodsAnalysisDao;
import ue.core.report.dao.GoodsCategorySaleDao;
import ue.core.report.dao.GoodsSaleTotalDao;
import ue.core.report.dao.InOutStockTotalDao;
import ue.core.report.dao.InnerFeeReportDao;
import ue.core.report.dao.ManageReportDao;
import ue.core.report.dao.OverdueAccountReportDao;
import ue.core.report.dao.PreReceiptReportDao;
import ue.core.report.dao.PurchaseRateDao;
import ue.core.report.dao.ReceiptReportDao;
import ue.core.report.dao.ReceiptTotalDao;
import ue.core.report.dao.ReceivableTotalDao;
import ue.core.report.dao.ReportDao;
import ue.core.report.dao.ReturnReportDao;
import ue.core.report.dao.SaleRankDao;
import ue.core.report.dao.SaleReportDao;
import ue.core.report.dao.SaleTotalDao;
import ue.core.report.dao.SalemanAnalysisDao;
import ue.core.report.dao.SalemanRankDao;
import ue.core.report.dao.SalesReportDao;
import ue.core.report.dao.StockReportDao;
import ue.core.report.dao.TargetCompletionDao;
import ue.core.report.dao.TruckSaleReportDao;
import ue.core.sys.dao.AppDao;
import ue.core.sys.dao.AreaDao;
import ue.core.sys.dao.FeedbackDao;

public final class DaoUtils {
	// ///////////////////////////////////////////////////////////////
	// Constants
	// ///////////////////////////////////////////////////////////////

	private static final Map<String, BaseDao> daoInstances = new HashMap<String, BaseDao>();

	static {
		// Runs once at class load, so every listed DAO is built before the first lookup. If any
		// constructor fails, the CoreRuntimeException thrown from registerDao aborts class
		// initialization, and the JVM reports it as ExceptionInInitializerError. A DAO left out of
		// this list is never created, and lookups for it return null. The order matters only when
		// two classes share a simple name, because the later registration replaces the earlier
		// one.
		registerDao(CustomerDao.class);
		registerDao(CustomerVisitDao.class);
		registerDao(EnterpriseDao.class);
		registerDao(DepartmentDao.class);
		registerDao(EnterpriseUserDao.class);
		registerDao(AreaDao.class);
		registerDao(AppDao.class);
		registerDao(GoodsDao.class);
		registerDao(GoodsPriceDao.class);
		registerDao(GoodsNegotiatedPriceDao.class);
		registerDao(SettingDao.class);
		registerDao(SupplierDao.class);
		registerDao(TimePromotionDao.class);
		registerDao(FeeDao.class);
		registerDao(OrderDao.class);
		registerDao(PurchaseDao.class);
		registerDao(ReceiptDao.class);
		registerDao(ReportDao.class);
		registerDao(SaleTotalDao.class);
		registerDao(BrandRankDao.class);
		registerDao(SaleRankDao.class);
		registerDao(CustomerRankDao.class);
		registerDao(SalemanRankDao.class);
		registerDao(FeedbackDao.class);
		registerDao(WarehouseDao.class);
		registerDao(EnterpriseUserSettingDao.class);
		registerDao(SaleReportDao.class);
		registerDao(ReceiptReportDao.class);
		registerDao(StockReportDao.class);
		registerDao(ReturnReportDao.class);
		registerDao(ConcurrentComparisonDao.class);
		registerDao(TargetCompletionDao.class);
		registerDao(CustomerReceivableAndDebtReportDao.class);
		registerDao(CarInOutStockDao.class);
		registerDao(BillingRateDao.class);
		registerDao(ImageDao.class);
		registerDao(UnApprovedItemDao.class);
		registerDao(AnnounceMessageDao.class);
		registerDao(FeeReportDao.class);
		registerDao(InspectionImageDao.class);
		registerDao(BillingTotalDao.class);
		registerDao(ReceivableTotalDao.class);
		registerDao(ReceiptTotalDao.class);
		registerDao(OverdueAccountReportDao.class);
		registerDao(TruckSaleReportDao.class);
		registerDao(HandOverAccountsDao.class);
		registerDao(ManageReportDao.class);
		registerDao(PackagePromotionDao.class);
		registerDao(SettlementDao.class);
		registerDao(PreReceiptDao.class);
		registerDao(MoveDao.class);
		registerDao(FactoryFeeReportDao.class);
		registerDao(InnerFeeReportDao.class);
		registerDao(ReturnReasonDao.class);
		registerDao(GoodsPriceCategoryDao.class);
		registerDao(AccountBalanceDao.class);
		registerDao(PurchaseRateDao.class);
		registerDao(PreReceiptReportDao.class);
		registerDao(GoodsSaleTotalDao.class);
		registerDao(CustomerAnalysisDao.class);
		registerDao(GoodsStockDao.class);
		registerDao(MapLocationDao.class);
		registerDao(GoodsCategorySaleDao.class);
		registerDao(CheckStockDao.class);
		registerDao(RoleAppPermissionDao.class);
		registerDao(OweOrderReceiveDao.class);
		registerDao(InnerFeeDao.class);
		registerDao(AccountDao.class);
		registerDao(BillCodeDao.class);
		registerDao(TemporaryOrderDao.class);
		registerDao(CommissionCalculateTotalDao.class);
		registerDao(GiftTypeDao.class);
		registerDao(VehicleSchedulingDao.class);
		registerDao(DeliveryReportDao.class);
		registerDao(DeliveryAccountsDao.class);
		registerDao(OrderPlacingDao.class);
		registerDao(InOutStockTotalDao.class);
		registerDao(InnerPreReceiptDao.class);
		registerDao(CategoryAnalyseDao.class);
		registerDao(CurCapitalDao.class);
		registerDao(NoticeDao.class);
		registerDao(SalesReportDao.class);
		registerDao(BorrowInOutDao.class);
		registerDao(BrandAnalysisDao.class);
		registerDao(GoodsAnalysisDao.class);
		registerDao(SalemanAnalysisDao.class);
	}

	// ///////////////////////////////////////////////////////////////
	// Constructors
	// ///////////////////////////////////////////////////////////////

	/*
	 * Prevents utility class from being instantiated.
	 */
	private DaoUtils() {
	}

	// ///////////////////////////////////////////////////////////////
	// Methods
	// ///////////////////////////////////////////////////////////////

	private static void registerDao(Class<? extends BaseDao> daoClass) {
		// The map key is the simple name without the package, so a lookup by string must use
		// exactly this form, for example "OrderDao" rather than the fully qualified name.
		String className = daoClass.getSimpleName();
		BaseDao daoInstance;
		try {
			// Reflective construction needs an accessible no-argument constructor.
			// InstantiationException and IllegalAccessException are both caught by the handler
			// below.
			daoInstance = daoClass.newInstance();
		} catch (Exception e) {
			// Wrapped in the unchecked CoreRuntimeException because a static initializer cannot
			// throw checked exceptions.
			throw new CoreRuntimeException(e);
		}
		// A put under an existing key overwrites the earlier instance, so each simple name maps to
		// a single DAO.
		daoInstances.put(className, daoInstance);
	}

	/**
	 * 获取DAO的单一实例
	 * 
	 * @param context
	 *            context
	 * @param daoClass
	 *            DAO类
	 * @return DAO实例，未注册时返回null
	 */
	public static <T extends BaseDao> T getInstance(Context context, Class<T> daoClass) {
		// Rejected here because daoClass.getSimpleName() below would otherwise fail with a
		// NullPointerException.
		if (daoClass == null) {
			throw new CoreRuntimeException("Dao class is null.");
		}

		// The key is built from the class's simple name, so getInstance(ctx, OrderDao.class) finds
		// the same instance as getInstance(ctx, "OrderDao"). The cast to T is unchecked and only
		// relies on the key having been registered from that class.
		return (T) findDao(context, daoClass.getSimpleName());
	}

	/**
	 * 获取DAO的单一实例
	 * 
	 * @param context
	 *            context
	 * @param daoClassName
	 *            DAO类名
	 * @return DAO实例，未注册时返回null
	 */
	public static BaseDao getInstance(Context context, String daoClassName) {
		// Null is refused explicitly, while an unknown name just yields null from findDao.
		if (daoClassName == null) {
			throw new CoreRuntimeException("Dao class name is null.");
		}

		return findDao(context, daoClassName);
	}

	private static BaseDao findDao(Context context, String className) {
		// Checked before the map lookup, so a null context fails even for names that are not
		// registered.
		if (context == null) {
			throw new CoreRuntimeException("Context is null.");
		}

		// A missing key returns null, the "not registered" result that both getInstance overloads
		// pass on.
		BaseDao daoInstance = daoInstances.get(className);
		if (daoInstance != null) {
			// The application context is set on the shared instance on every lookup, so the DAO
			// holds the app-wide context rather than a particular Activity passed in by the
			// caller. Because the instance is shared, this setter is the only context the DAO
			// gets, and each call refreshes it.
			daoInstance.setContext(context.getApplicationContext());
		}
		return daoInstance;
	}
}
