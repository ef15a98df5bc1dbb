/*
 * Server side of the rule grid. It takes the "rule" data owner from the application context and
 * keeps only the rows that pass every column text filter. It orders rows through
 * RuleGridBeanComparator and wraps each in a RuleGridServerRow that carries read, write and
 * control rights from SecurityHelper. The locale comes from the current DWR request when there is
 * one, otherwise English, and the server rows use it for labels and dates. Button flag names and
 * per-row data names are handed out as clones, so callers cannot alter the shared arrays.
 */
package com.raldaro.nitro.admin.ui.data.rule.grid;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.GridServer;
import com.raldaro.nitro.admin.ui.xwork.support.GridServerRow;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.sl.interfaces.Finder;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;

public class RuleGridServer extends GridServer {
    
    /**
     * Keys of mColumnFilters; any other key makes every row fail the filter.
     */
    private static final int FILTEROPTION_RULENAME = 0;
    private static final int FILTEROPTION_DOMAINQUERY = 1;
    private static final int FILTEROPTION_CARTRIDGENAME = 2;
    
    /**
     * Values of getSortColumn, which start at 1 unlike the filter keys; an unknown column sorts by
     * name.
     */
    private static final int SORTCOLUMN_RULENAME = 1;
    private static final int SORTCOLUMN_DOMAINQUERY = 2;
    private static final int SORTCOLUMN_CARTRIDGENAME = 3;	

    private static final LogCategory CAT = LogCategory.getInstance(RuleGridServer.class);

    private SecurityHelper securityHelper;
    private Locale locale = Locale.ENGLISH;
    
    private static final String[] buttonFlagNames = {
        "Delete",
        "SuspendAlarm",
        "ResumeAlarm",
        "SuspendAction",
        "ResumeAction",
        "DisableRule",
        "EnableRule"
        };

    private static final String[] rowDataNames = {
        "IsDisabled",
        "CanControl",
        "CanWrite",
        "CanRead",
        "Id",
        "Name",
        "IsActionSuspended",
        "IsRuleSuspended"
        };

    /**
     * Constructor of the grid server.
     */
    public RuleGridServer() {
        super();
        // The owner registered as "rule" must be a RuleGridDataOwner, because getOwner and
        // makeServerRow cast it.
        mGridDataOwner =  getOwnerFromApplicationContext("rule");
        
        // WebContextFactory.get() returns null outside a DWR call, and the locale then stays
        // English.
        WebContext wContext = WebContextFactory.get();
        HttpServletRequest req = null;
        if (wContext != null){
            req = wContext.getHttpServletRequest();
            locale = req.getLocale();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.raldaro.nitro.admin.ui.xwork.support.GridServer#filterPasses(com.raldaro.nitro.admin.ui.xwork.support.GridDataRow)
     */
    @Override
    protected boolean filterPasses(GridDataRow row) {        
		// Filters combine with AND: each failing filter clears the result while the loop
		// continues, and a row with no filters set passes.
		RuleGridBean bean = (RuleGridBean) row;
		boolean returnValue = true;

		for (Map.Entry<Integer, String> entry : mColumnFilters.entrySet()) {
			switch (entry.getKey().intValue()) {
				case FILTEROPTION_RULENAME:
					if (!stringContains(bean.getName(), entry.getValue())) {
						returnValue = false;
					}
				break;
				case FILTEROPTION_DOMAINQUERY:
				    if (bean.getDomainQuery() == null || !stringContains(bean.getDomainQuery(), entry.getValue()) ) {
                        returnValue = false;
                    }
                break;
				case FILTEROPTION_CARTRIDGENAME:
                    if ( bean.getCartridgeName() == null || !stringContains(bean.getCartridgeName(), entry.getValue()) ) {
                        returnValue = false;
                    }
                break;
				default:
					// An unrecognised filter key rejects the row.
					returnValue = false;
			}
		}

		return returnValue;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.raldaro.nitro.admin.ui.xwork.support.GridServer#compareRows(com.raldaro.nitro.admin.ui.xwork.support.GridDataRow, com.raldaro.nitro.admin.ui.xwork.support.GridDataRow)
     */
    @Override
    protected int compareRows(final GridDataRow rowA, final GridDataRow rowB) {
		String key = null;
		// The order is fixed at ascending in this method.
		Finder.SortOrder order = Finder.SortOrder.ASC;

		switch (getSortColumn()) {
		case SORTCOLUMN_RULENAME:
			key = "Name";
			break;
		case SORTCOLUMN_DOMAINQUERY:
		    key = "Scope";
		    break;
        case SORTCOLUMN_CARTRIDGENAME:
            key = "Cartridge";
            break;
		default:
			key = "Name";
		}
		// A fresh comparator is built for every comparison; ties on the chosen key fall back to
		// name and then id, so rows with different ids never compare equal.
		Comparator comparator = new RuleGridBeanComparator(key, order);
		return comparator.compare(rowA, rowB);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.raldaro.nitro.admin.ui.xwork.support.GridServer#getRowClass()
     */
    @Override
    public Class<? extends GridDataRow> getRowClass() {
        return RuleGridBean.class;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.raldaro.nitro.admin.ui.xwork.support.GridServer#getServerRowClass()
     */
    @Override
    public Class<? extends GridServerRow> getServerRowClass() {
        return RuleGridServerRow.class;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.raldaro.nitro.admin.ui.xwork.support.GridServer#getButtonFlagNames()
     */
    @Override
    public String[] getButtonFlagNames() {
        return buttonFlagNames.clone();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.raldaro.nitro.admin.ui.xwork.support.GridServer#getPerRowDataNames()
     */
    @Override
    public String[] getPerRowDataNames() {
        return rowDataNames.clone();
    }

    public RuleGridDataOwner getOwner() {
        return (RuleGridDataOwner)mGridDataOwner;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.raldaro.nitro.admin.ui.xwork.support.GridServer#makeServerRow(com.raldaro.nitro.admin.ui.xwork.support.GridDataRow)
     */
    @Override
    protected GridServerRow makeServerRow(final GridDataRow gridDataRow) {
        // A null input is logged and yields a null server row.
        if (gridDataRow == null) {
            CAT.log("makeServerRowNull");
            return null;
        }
        
        boolean[] rwc = null;       
        String iiId = null;
        try {

            RuleGridDataOwner ruleGridDataOwner = (RuleGridDataOwner) mGridDataOwner;
            ISecurityService securityService = ruleGridDataOwner.getSecurityService();
            SecurityHelper securityHelper = new SecurityHelper(securityService, locale);
            
            iiId = ((RuleGridBean)gridDataRow).getId();
            // The array holds read, write and control in that order, which matches the
            // constructor's parameter order.
            rwc = securityHelper.canReadWriteControl(iiId);
            return new RuleGridServerRow(gridDataRow, locale, rwc[0], rwc[1], rwc[2]);
        } catch (Exception e) {
            // Any failure, such as a missing security service, is logged with the rule id and the
            // partial result, and no row is built.
            CAT.log("makeServerRowError",new Object[]{ iiId,rwc,String.valueOf(e)},e);
            return null;
        }
    }
}
