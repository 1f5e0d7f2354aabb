/*
 * Serves the report designer and viewer under /platform/dataview, either as JSON endpoints or as
 * ModelAndView pages with the view name and flags for the page. Most handlers first read the
 * UserSessionBean from the HttpSession, then pass the user id, company id or job ids into
 * DataViewModule, AnalysisModule, DataModule or NaviMoudle, and return that result almost as it
 * is. The download endpoints build a PNG, XLSX or slide-show file on disk and copy it into the
 * response. They then delete the file and, for images and slides, write a download log row. Each
 * download endpoint must call response.reset and set its headers before it writes to the output
 * stream.
 */
package org.bi.platform.service.dataview.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asiainfo.openapi.encrypt.DesUtils;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xslf.usermodel.SlideLayout;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFPictureData;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFSlideLayout;
import org.apache.poi.xslf.usermodel.XSLFSlideMaster;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.bi.bace.ApiBaseInfoBean;
import org.bi.bace.EmailBean;
import org.bi.platform.param.DynamicParam;
import org.bi.platform.service.dataview.bean.AttrLevelBean;
import org.bi.platform.service.dataview.bean.DataAttrBean;
import org.bi.platform.service.dataview.bean.DataInfoBean;
import org.bi.platform.service.dataview.bean.DownLoadLogBean;
import org.bi.platform.service.dataview.bean.ReportInfoBean;
import org.bi.platform.service.dataview.bean.TplInfoBean;
import org.bi.platform.service.dataview.module.DataViewModule;
import org.bi.platform.service.frame.register.bean.OpenServiceBean;
import org.bi.platform.service.myreport.bean.ReportLabelBean;
import org.bi.platform.service.myreport.module.AnalysisModule;
import org.bi.platform.service.openapi.bean.ParamInfoBean;
import org.bi.platform.service.resmanage.bean.AttrConfigBean;
import org.bi.platform.service.resmanage.bean.NaviConfigBean;
import org.bi.platform.service.resmanage.module.DataModule;
import org.bi.platform.service.resmanage.module.NaviMoudle;
import org.bi.util.DateUtil;
import org.bi.util.EncryptByte;
import org.bi.util.FileUtil;
import org.bi.util.OpenAPIUtil;
import org.bi.util.SendEmail;
import org.bi.util.StringTools;
import org.bi.util.UniqueCodeUtil;
import org.bi.util.excel.ExcelFactory;
import org.bi.util.excel.ExcelUtil;
import org.bi.webbace.bean.TreeParmaBean;
import org.bi.webbace.bean.UserSessionBean;
import org.bi.webbace.util.InitParamUtil;
import org.bi.webbace.util.SessionInfoUtil;
import org.bi.webbace.util.ViewDataUitl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * Every mapping ends in a {funcId} path segment, so a request URL must have a value there even
 * though no handler takes it as a parameter. Handlers build and return their own ModelAndView
 * objects.
 */
@Controller
@RequestMapping(value = "/platform/dataview")
public class DataViewController extends ModelAndView{
	/**
	 * A log4j logger for each instance, named after the runtime class; the download and open-API
	 * paths use it for both errors and traces.
	 */
	private Logger logger = LogManager.getLogger(this.getClass());
	/**
	 * The main service behind this controller: attribute trees, table and chart data, view save
	 * and lookup, templates, labels, and email and download logs.
	 */
	@Autowired
	private DataViewModule module;
	/**
	 * Only findData uses it, to list the data tables a user can pick from.
	 */
	@Autowired
	private DataModule dataModule;
	/**
	 * Supplies the canVisit and canEdit permission checks, the company service flags from canCopy
	 * (copy, watermark, SMS captcha and email flags), visit recording, and thumbnail storage.
	 */
	@Autowired
	private AnalysisModule analysisModule;
	/**
	 * Only searchLevel uses it, to read navigation levels.
	 */
	@Autowired
	private NaviMoudle naviMoudle;
		
	/**
	 * Spring binds the request parameters into DataAttrBean, then adminId is overwritten with the
	 * session user, so any adminId the client sent is ignored.
	 */
	@RequestMapping(value="/initDataAttr/{funcId}")
	@ResponseBody
	public JSONObject getAttrList(DataAttrBean attrBean,HttpSession session){
		UserSessionBean userSession = SessionInfoUtil.getUserSessBean(session);
		String userId = userSession.getUserID();
		attrBean.setAdminId(userId);
		return module.getAttrTree(attrBean);
	}
	
	/**
	 * 获取表格数据
	 * @param dataId
	 * @param chartType
	 * @param dataType
	 * @param dimAttrJsonStr
	 * @param filterJsonStr
	 * @param chartLinkJsonStr
	 * @param clickJsonStr
	 * @param session
	 * @return
	 */
	@RequestMapping(value="/viewTableData/{funcId}")
	@ResponseBody
	public JSONObject viewTableData(String dataId,String chartType,String dataType,String dimAttrJsonStr,String filterJsonStr,
			String chartLinkJsonStr,String clickJsonStr, String tabTitle, HttpSession session, String containerid, String isViewPage) {
		UserSessionBean userSession = SessionInfoUtil.getUserSessBean(session);
		String companyId = userSession.getCompanyId();
		String userId = userSession.getUserID();
		// Asks for the aggregated table: the click and tab-title context is passed, and page,
		// rows, sort and order are null so no paging is requested from the module.
		JSONObject dataJson = module.viewTableData(dataId, chartType, dataType, dimAttrJsonStr, filterJsonStr,
				chartLinkJsonStr, clickJsonStr, companyId, tabTitle, null, null, null, null, userId, containerid, isViewPage);
		return dataJson;
	}
	
	/**
	 * 获取表格明细数据
	 * @param dataId
	 * @param chartType
	 * @param dataType
	 * @param dimAttrJsonStr
	 * @param filterJsonStr
	 * @param chartLinkJsonStr
	 * @param page
	 * @param rows
	 * @param sort
	 * @param order
	 * @param session
	 * @return
	 */
	@RequestMapping(value="/viewTableDetData/{funcId}")
	@ResponseBody
	public JSONObject viewTableDetData(String dataId,String chartType,String dataType,String dimAttrJsonStr,String filterJsonStr,
			String chartLinkJsonStr, String page, String rows, String sort, String order, HttpSession session, String containerid, String isViewPage) {
		UserSessionBean userSession = SessionInfoUtil.getUserSessBean(session);
		String companyId = userSession.getCompanyId();
		String userId = userSession.getUserID();
		// The same module call as viewTableData, but as a paged detail query: click context and
		// tab title are null, and the grid's page, rows, sort and order parameters are passed
		// through.
		JSONObject dataJson = module.viewTableData(dataId, chartType, dataType, dimAttrJsonStr, filterJsonStr,
				chartLinkJsonStr, null, companyId, null, page, rows, sort, order, userId, containerid, isViewPage);
		return dataJson;
	}
	
	@RequestMapping(value="/drillTableData/{funcId}")
	@ResponseBody
	public JSONArray drillTableData(String dataId,String chartType,String dataType,String dimAttrJsonStr,String filterJsonStr,
			String chartLinkJsonStr,String clickJsonStr, String tabTitle, HttpSession session, String containerid, String isViewPage) {
		UserSessionBean userSession = SessionInfoUtil.getUserSessBean(session);
		String companyId = userSession.getCompanyId();
		String userId = userSession.getUserID();
		// Runs exactly the query viewTableData runs, with the same arguments.
		JSONObject dataJson = module.viewTableData(dataId, chartType, dataType, dimAttrJsonStr, filterJsonStr,
				chartLinkJsonStr, clickJsonStr, companyId, tabTitle, null, null, null, null, userId, containerid, isViewPage);
		// Only the "rows" array goes back to the client; fastjson's getJSONArray returns null when
		// the key is absent, so the body is then empty.
		return dataJson.getJSONArray("rows");
	}
	
	/**
	 * 获取画图数据
	 * @param dataId
	 * @param chartType
	 * @param dataType
	 * @param dimAttrJsonStr
	 * @param filterJsonStr
	 * @param chartLinkJsonStr
	 * @param session
	 * @return
	 */
	@RequestMapping(value="/viewChartData/{funcId}")
	@ResponseBody
	public String viewChartData(String dataId, String chartType,String dataType,String dimAttrJsonStr,String filterJsonStr, String chartLinkJsonStr, 
    		HttpSession session, String containerid, String isViewPage){
		UserSessionBean userSession = SessionInfoUtil.getUserSessBean(session);
		String companyId = userSession.getCompanyId();
		String userId = userSession.getUserID();
		// The module builds the chart payload as a JSON string, and this handler returns it
		// unparsed.
		String dataJson = module.viewChartData(dataId, chartType, dataType, dimAttrJsonStr, filterJsonStr, chartLinkJsonStr, 
				companyId, userId, containerid, isViewPage);
		return dataJson;
	}
	
	/**
	 * 获取树形结构数据
	 * @param paramBean
	 * @return
	 */
	@RequestMapping(value="/query-tree-data/{funcId}")
	@ResponseBody
	public JSONObject getTreeData(TreeParmaBean paramBean, HttpSession session){
		UserSessionBean userSession = SessionInfoUtil.getUserSessBean(session);
		String companyId = userSession.getCompanyId();
		String userId = userSession.getUserID();
		// Company and user always come from the session and override any values bound from the
		// request, so the tree is scoped to the caller.
		paramBean.setCompanyId(companyId);
		paramBean.setUserId(userId);
		String filterType = paramBean.getFilterType();
		// Filter types "A", "B" and "C" use the area data source; any other value, null included,
		// uses the generic tree source.
		if("A".equals(filterType) || "B".equals(filterType) || "C".equals(filterType)) {
			return ViewDataUitl.getAreaData(paramBean);
		}else{
			return ViewDataUitl.getTreeData(paramBean);
		}
	}
	
	@RequestMapping(value="/queryViewInfo/{funcId}")
	@ResponseBody
	public ReportInfoBean queryViewInfo(String reportId,String appType,HttpSession session){
		UserSessionBean userSession = SessionInfoUtil.getUserSessBean(session);
		// The view is loaded with the caller's session so the module can apply user context. The
		// result of dataIsDelete for the view's data id is then stored on the bean as
		// DataDeletaFlag before it is returned.
		ReportInfoBean reportBean = module.queryViewInfo(reportId,appType,userSession);
		String dataId = reportBean.getDataId();
		System.out.println(reportId);
		System.out.println(dataId);
		int count = module.dataIsDelete(dataId);
		reportBean.setDataDeletaFlag(count);
		return reportBean;
	}
	
	/**
	 * 保存视图信息
	 * @param reportBean 视图基本信息
	 * @return
	 */
	@RequestMapping(value="/saveViewInfo/{funcId}")
	@ResponseBody
	public JSONObject saveViewInfo(ReportInfoBean reportBean, HttpSession session){
		UserSessionBean userSession = SessionInfoUtil.getUserSessBean(session);
		// adminId comes from the session, not the request. The thumbnail is stored only after
		// saveViewInfo returns, using the bean's reportId and thumbURL as they are at that point.
		reportBean.setAdminId(userSession.getUserID());
		JSONObject jsob = module.saveViewInfo(reportBean);
		analysisModule.saveImg(reportBean.getReportId(),reportBean.getThumbURL());
		logger.info("saveViewInfo-jsob:"+jsob.toJSONString());
		return jsob;
	}
	
	/***
	 * 保存维度层级信息
	 * @param levelBean
	 * @return
	 */
	@RequestMapping(value="/saveLevelInfo/{funcId}")
	@ResponseBody
	public JSONObject saveLevelInfo(AttrLevelBean levelBean,HttpSession session){
		UserSessionBean userSession = SessionInfoUtil.getUserSessBean(session);
		// The session user id overwrites adminId before the level is saved.
		levelBean.setAdminId(userSession.getUserID());
		return module.saveLevelInfo(levelBean);
	}
	
	/***
	 * 删除维度层级
	 * @param levelId
	 * @return
	 */
	@RequestMapping(value="/delLevelInfo/{funcId}")
	@ResponseBody
	public JSONObject delLevelInfo(String levelId,HttpSession session){
		UserSessionBean userSession = SessionInfoUtil.getUserSessBean(session);
		// The session user id goes to the module with the level id for the delete.
		return module.delLevelInfo(levelId, userSession.getUserID());
	}
	
	/**
	 * 视图保存、编辑、重名修改
	 * @param session
	 * @return
	 */
	@RequestMapping(value="/saveViewPage/{funcId}")
	public ModelAndView saveViewPage(HttpSession session){
		UserSessionBean userSession = SessionInfoUtil.getUserSessBean(session);
		// Labels are read for this user and company so the save dialog can offer them as
		// categories. IS_NAVY_SHOW is passed so the page can decide whether to show navigation
		// options.
		List<ReportLabelBean> labelList = module.queryLabelList(userSession.getUserID(), userSession.getCompanyId());
		ModelAndView mv = new ModelAndView();
		mv.addObject("list", labelList);
		mv.addObject("isNavyShow",DynamicParam.IS_NAVY_SHOW);
		mv.setViewName("view/platform/dataview/component/save_report");
		return mv;
	}
	
	/**
	 * 保存维度层级页面
	 * @return
	 */
	@RequestMapping(value="/saveLevelPage/{funcId}")
	public ModelAndView saveLevelPage(){
		// This page and the next three only resolve a fixed view name; they add no model data and
		// make no checks.
		return new ModelAndView("view/platform/dataview/component/save_level");
	}
	
	/**
	 * 查看数据表基本信息
	 * @return
	 */
	@RequestMapping(value="/dataInfoPage/{funcId}")
	public ModelAndView dataInfoPage(){
		return new ModelAndView("view/platform/dataview/component/data_info");
	}
	
	/**
	 * 选择数据表页面
	 * @return
	 */
	@RequestMapping(value="/chooseDataPage/{funcId}")
	public ModelAndView chooseDataPage(){
		return new ModelAndView("view/platform/dataview/component/choose_data");
	}
	
	/**
	 * 报表模板页面
	 * @return
	 */
	@RequestMapping(value="/tpl-page/{funcId}")
	public ModelAndView tplPage(){
		ModelAndView mv = new ModelAndView();
		mv.setViewName("view/platform/dataview/component/tpl_info");
		return mv;
	}
	/**
	 * 添加一个新视图
	 * @param session
	 * @return
	 */
	@RequestMapping(value="/create/{funcId}")
	public ModelAndView createReport(String dataId,String dataName,String dataType,String tplId,HttpSession session){
		// The chosen data table and template ids are passed from the request into the designer
		// page unchanged. The watermark and email flags come from the company's service settings.
		UserSessionBean userSession = SessionInfoUtil.getUserSessBean(session);
		ModelAndView mv = new ModelAndView();
		mv.addObject("dataId", dataId);
		mv.addObject("dataName", dataName);
		mv.addObject("dataType", dataType);
		mv.addObject("tplId", tplId);
		OpenServiceBean openServiceBean = analysisModule.canCopy(userSession.getCompanyId());
		mv.addObject("waterFlag", openServiceBean.getOpenWatermark());
		mv.addObject("openEmailFlag", openServiceBean.getOpenEmailFlag());
		mv.setViewName("view/platform/dataview/index");
		return mv;
	}
	
	/**
	 * 是否支持发邮件、下载邮件
	 * @param session
	 * @return
	 */
	@RequestMapping(value="/is-send-email/{funcId}")
	@ResponseBody
	public JSONObject isSendEmail(HttpSession session){
		// Only the email flag is returned, taken from the same company service settings that the
		// page handlers use.
		UserSessionBean userSession = SessionInfoUtil.getUserSessBean(session);
        OpenServiceBean openServiceBean = analysisModule.canCopy(userSession.getCompanyId());
        JSONObject dataObj = new JSONObject();
        dataObj.put("openEmailFlag", openServiceBean.getOpenEmailFlag());
		return dataObj;
	}
	
	/**
	 * 预览视图，可执行复制、编辑、授权
	 * @param request
	 * @return
	 */
	@RequestMapping(value="/view/{funcId}")
	public ModelAndView view(String reportId,String appType,String previewKey,HttpSession session, HttpServletRequest request){
		ModelAndView mv = new ModelAndView();
		UserSessionBean userSessBean = SessionInfoUtil.getUserSessBean(session);
		// These two values are read from the raw request, not as bound parameters. Both must be
		// non-empty for the forward path to apply.
		String forwardReportId = request.getParameter("forwardReportId");
		String forwardReportKey = request.getParameter("forwardReportKey");
		boolean checkFlag = true;
		if(StringTools.isNotEmpty(forwardReportId) && StringTools.isNotEmpty(forwardReportKey)) {
			// The key is decrypted and compared with the forwarded id. A match marks the link as a
			// forward from another report and skips the permission check. Whenever both values are
			// present, reportId becomes the forwarded id, even when the key does not match; in
			// that case the normal canVisit check runs against the forwarded id.
			String decryptKey = EncryptByte.decrypt(forwardReportKey);
			//判断是否为跳转过来的链接，如果是则不需要判断权限
			if(forwardReportId.equals(decryptKey)) {
				checkFlag = false;
			}
			reportId = forwardReportId;
		}
		// With a previewKey the page gets only that key: no permission check, no service flags and
		// no visit record.
		if(StringTools.isNotEmpty(previewKey)){
			mv.addObject("previewKey", previewKey);
			mv.setViewName("view/platform/dataview/pc");
		}else {
			if(checkFlag) {
				// canVisit takes the user id and the session job ids; a refusal sends the generic
				// "/501" page at once, before any visit is recorded.
				boolean flag = analysisModule.canVisit(reportId,userSessBean.getUserID(),userSessBean.getJobIdArray());
				if(!flag){
					mv.setViewName("/501");
					return mv;
				}
			}
			
            // Company service flags decide whether the viewer may copy data and whether it shows a
            // watermark, an SMS captcha and email sending.
            OpenServiceBean openServiceBean = analysisModule.canCopy(userSessBean.getCompanyId());
            mv.addObject("copyFlag", openServiceBean.getDataNoCopy());
            mv.addObject("waterFlag", openServiceBean.getOpenWatermark());
            mv.addObject("smsCaptcha", openServiceBean.getSmsCaptcha());
            mv.addObject("openEmailFlag", openServiceBean.getOpenEmailFlag());
			// The visit is recorded before the page is chosen, so real-time app views are counted
			// as well.
			analysisModule.recordVisit(reportId,userSessBean.getUserID(), request);
			// When the caller gives no appType, it is read from the stored report so the right
			// page is chosen.
			if(StringTools.isEmpty(appType)){
				ReportInfoBean reportinfo = module.queryReportInfoById(reportId);
				appType = reportinfo.getAppType();
			}
			// App type "1" gets the real-time app page in view mode (isView 1). Every other type
			// gets the standard pc viewer, which also receives the user's mobile number.
			if("1".equals(appType)){
				mv.setViewName("view/platform/dataview/real-time-app");
				mv.addObject("isView", 1);
				mv.addObject("appType", appType);
				mv.addObject("reportId", reportId);
				return mv;
			}else{
				mv.addObject("reportId", reportId);
				mv.addObject("mobileNum", userSessBean.getMobileNum());
				mv.setViewName("view/platform/dataview/pc");
			}
		}
		return mv;
	}
	
	/**
     * 视图穿透页面，可执行复制、编辑、授权
     * @param request
     * @return
     */
    @RequestMapping(value="/penetrate-show/{funcId}")
    public ModelAndView penetrateShow(String reportId,String appType,String previewKey,HttpSession session, HttpServletRequest request){
        // Follows the same forward-key, preview, permission and visit steps as view, but renders
        // the penetrate-show page. It never looks up appType, so an empty appType always leads to
        // penetrate-show.
        ModelAndView mv = new ModelAndView();
        UserSessionBean userSessBean = SessionInfoUtil.getUserSessBean(session);
        String forwardReportId = request.getParameter("forwardReportId");
        String forwardReportKey = request.getParameter("forwardReportKey");
        boolean checkFlag = true;
        if(StringTools.isNotEmpty(forwardReportId) && StringTools.isNotEmpty(forwardReportKey)) {
            String decryptKey = EncryptByte.decrypt(forwardReportKey);
            //判断是否为跳转过来的链接，如果是则不需要判断权限
            if(forwardReportId.equals(decryptKey)) {
                checkFlag = false;
            }
            reportId = forwardReportId;
        }
        // A preview request skips the permission check and the visit record, as in view.
        if(StringTools.isNotEmpty(previewKey)){
            mv.addObject("previewKey", previewKey);
            mv.setViewName("view/platform/dataview/penetrate-show");
        }else {
            if(checkFlag) {
                boolean flag = analysisModule.canVisit(reportId,userSessBean.getUserID(),userSessBean.getJobIdArray());
                if(!flag){
                    mv.setViewName("/501");
                    return mv;
                }
            }
            
            OpenServiceBean openServiceBean = analysisModule.canCopy(userSessBean.getCompanyId());
            mv.addObject("copyFlag", openServiceBean.getDataNoCopy());
            mv.addObject("waterFlag", openServiceBean.getOpenWatermark());
            mv.addObject("smsCaptcha", openServiceBean.getSmsCaptcha());
            mv.addObject("openEmailFlag", openServiceBean.getOpenEmailFlag());
            analysisModule.recordVisit(reportId,userSessBean.getUserID(), request);
            // Only an explicit appType "1" leads to the real-time app page; anything else renders
            // penetrate-show with the report id and mobile number.
            if("1".equals(appType)){
                mv.setViewName("view/platform/dataview/real-time-app");
                mv.addObject("isView", 1);
                mv.addObject("appType", appType);
                mv.addObject("reportId", reportId);
                return mv;
            }else{
                mv.addObject("reportId", reportId);
                mv.addObject("mobileNum", userSessBean.getMobileNum());
                mv.setViewName("view/platform/dataview/penetrate-show");
            }
        }
        return mv;
    }
	
	/**
	 * 编辑已有视图
	 * @param session
	 * @return
	 */
	@RequestMapping(value="/edit/{funcId}")
	public ModelAndView editReport(String reportId,String appType,String chartId,HttpSession session){
		UserSessionBean userSession = SessionInfoUtil.getUserSessBean(session);
		// Editing uses canEdit, not canVisit, with the same user id and job ids; a refusal returns
		// the "/501" page before any model data is added.
		boolean flag = analysisModule.canEdit(reportId,userSession.getUserID(),userSession.getJobIdArray());
		ModelAndView mv = new ModelAndView();
		if(!flag){
			mv.setViewName("/501");
			return mv;
		}
		// Real-time apps open in edit mode (isView 0) and return before the company service flags
		// are read.
		if("1".equals(appType)){
			mv.setViewName("view/platform/dataview/real-time-app");
			mv.addObject("reportId", reportId);
			mv.addObject("appType", appType);
			mv.addObject("isView", 0);
			return mv;
		}
		// The designer page gets the email and watermark flags, plus chartId so it can focus on
		// one chart.
		OpenServiceBean openServiceBean = analysisModule.canCopy(userSession.getCompanyId());
        mv.addObject("openEmailFlag", openServiceBean.getOpenEmailFlag());
		mv.addObject("waterFlag", openServiceBean.getOpenWatermark());
		mv.addObject("reportId", reportId);
		mv.addObject("chartId", chartId);
		mv.setViewName("view/platform/dataview/index");
		return mv;
	}
	
	/**
	 * 查询数据表数据
	 * @param session
	 * @return
	 */
	@RequestMapping(value="/findData/{funcId}")
	@ResponseBody
	public JSONObject findData(HttpSession session,String dataName) {
		UserSessionBean userSession = SessionInfoUtil.getUserSessBean(session);
		// Data tables visible to the session user, narrowed by the optional dataName filter.
		return dataModule.getAllDataJObj(userSession,dataName);
	}
	
	/**
	 * 添加新的分类
	 * @param session
	 * @return
	 */
	@RequestMapping(value="/addNewLabel/{funcId}")
	@ResponseBody
	public JSONObject addNewLabel(HttpSession session,ReportLabelBean labelBean) {
		UserSessionBean userSession = SessionInfoUtil.getUserSessBean(session);
		// The whole session bean goes to the module so the new label can take owner and company
		// from it.
		return module.addNewLabel(userSession,labelBean);
	}
	
	@RequestMapping(value="/deleteLabelById/{funcId}")
	@ResponseBody
	public JSONObject deleteLabelById(HttpSession session,String labelId) {
		UserSessionBean userSession = SessionInfoUtil.getUserSessBean(session);
		// The delete is keyed by label id plus the session user id.
		return module.deleteLabelById(labelId, userSession.getUserID());
	}
	
	/***
	 * 维度属性ID 关联层级信息
	 * @param session
	 * @param attrId
	 * @return
	 */
	@RequestMapping(value="/findLevelListByAttrId/{funcId}")
	@ResponseBody
	public JSONObject findLevelListByAttrId(HttpSession session,String attrId) {
		// No session data is used here. The level list is wrapped under "rows" so grid components
		// can read it directly.
		List<AttrLevelBean> list = module.findLevelListByAttrId(attrId);
		JSONObject object = new JSONObject();
		object.put("rows", list);
		return object;
	}
	
	/**
	 * 获取数据表基本信息
	 * @param dataId 数据表id
	 * @return
	 */
	@RequestMapping(value="/viewDataSrcInfo/{funcId}")
	@ResponseBody
	public DataInfoBean viewDataInfo(String dataId,HttpSession session){
		UserSessionBean userSession = SessionInfoUtil.getUserSessBean(session);
		String userId = userSession.getUserID();
		// Table metadata is requested together with the session user id.
		return module.viewDataInfo(dataId, userId);
	}
	
	/**
	 * 预览数据表数据
	 * @param dataId
	 * @param dataType
	 * @param page
	 * @param pagesize
	 * @param session
	 * @return
	 */
	@RequestMapping(value="/preViewDataSrc/{funcId}")
	@ResponseBody
	public JSONObject preViewDataSrc(String dataId, String dataType, String page, String pagesize, HttpSession session) {
		UserSessionBean userSession = SessionInfoUtil.getUserSessBean(session);
		String companyId = userSession.getCompanyId();
		String userId = userSession.getUserID();
		// Company and user come from the session; page and pagesize are passed through as strings
		// for the module to parse.
		return module.preViewDataSrc(dataId, dataType, page, pagesize, companyId, userId);
	}
	
	/**
	 * 图片下载
	 * @param reportId
	 * @param fileName
	 * @param imgBaseStr
	 * @param response
	 * @param session
	 */
	@RequestMapping(value="/downImageFile/{funcId}")
	public void downImageFile(String reportId, String fileName, String imgBaseStr, HttpServletResponse response, HttpSession session) {
		// Both streams are declared outside the try so the finally block can close whichever of
		// them was opened.
		ServletOutputStream stream = null;
		FileInputStream is = null;
		
		// reset drops anything already buffered. The no-cache headers and a past Expires value
		// stop caching, and the download content type makes the browser save the body.
		response.reset();
        response.setHeader("Pragma", "No-cache");
        response.setHeader("Cache-Control", "no-cache");
        response.setDateHeader("Expires", -10);
        response.setContentType("application/x-download");
		
		// When imgBaseStr is empty nothing is written, so the client gets the headers with an
		// empty body.
		if(StringTools.isNotEmpty(imgBaseStr)){
			try {
				logger.info("imgBaseStr:" + imgBaseStr);
				// imgBaseStr is a data URL split at its first comma. For
				// "data:image/jpeg;base64,AAAA", imgInfo is "data:image/jpeg;base64,", the regex
				// finds "image/jpeg", and substring(6) gives the suffix "jpeg". With no comma the
				// index is -1, so the whole string is treated as base64 and the suffix stays
				// "png".
				int index = imgBaseStr.indexOf(',');
				String imgStr = imgBaseStr.substring(index + 1);
				String imgInfo = imgBaseStr.substring(0, index + 1);
				String imgSuffix = "png";
				String regex = "image/[a-zA-Z]+";  
		        Pattern pattern = Pattern.compile(regex);  
		        Matcher matcher = pattern.matcher(imgInfo);
		        String mimeType = "";
		        if (matcher.find()) {
		        	mimeType = matcher.group();
		        }
		        if(StringTools.isNotEmpty(mimeType)) {
		        	imgSuffix = mimeType.substring(6);
		        }
		        // "tempFile" is relative, so it resolves against the process working directory,
		        // not the web application root.
		        File dirFile = new File("tempFile");
		        if(!dirFile.exists()){
		        	dirFile.mkdirs();
		        }
		        // A random UUID name keeps concurrent downloads from overwriting each other's
		        // files.
		        String filePath = "tempFile/" + UniqueCodeUtil.getRandomUUID() + "." + imgSuffix;
				// generateImage decodes the base64 text into the file and reports whether that
				// worked; false leads to the placeholder image.
				boolean flag = FileUtil.generateImage(imgStr, filePath);
				if(flag){
					// The name is encoded as GBK bytes, which are then read as ISO-8859-1, so the
					// header carries the raw GBK bytes of a Chinese file name. The detected suffix
					// is appended.
					response.setHeader("Content-disposition", "attachment;filename=" + new String(fileName.getBytes("gbk"),"ISO-8859-1") + "." + imgSuffix);
					File imgFile = new File(filePath);
					stream = response.getOutputStream();
		            is=new FileInputStream(imgFile);
		            byte[] buf=new byte[8192];
		            int num=-1;
		            while((num=is.read(buf))>-1){
		                stream.write(buf, 0, num);
		            }
		            stream.flush();
		            // The temporary image is deleted only on this success path, after the whole
		            // file has been copied to the client.
		            imgFile.delete();
		            // The download log row gets a new log id, the report id, and the session's IP
		            // address, user id and current time. It is written only when the real image
		            // was sent.
		            UserSessionBean userSessBean=SessionInfoUtil.getUserSessBean(session);
		    		DownLoadLogBean downLoadLogBean=new DownLoadLogBean();
		    		downLoadLogBean.setLogId(UniqueCodeUtil.getLogId());
		    		downLoadLogBean.setReportId(reportId);
		    		downLoadLogBean.setIpAddress(userSessBean.getIpAddress());
		    		downLoadLogBean.setAdminId(userSessBean.getUserID());
		    		downLoadLogBean.setAdminTime(DateUtil.getDateTime());
		    		module.insertDownLoadLog(downLoadLogBean);
				}else {
					// When decoding fails, createImgFail sends a placeholder image under the
					// requested name instead of an empty file.
					createImgFail(response, session, fileName, stream, is);
				}
			} catch (FileNotFoundException e) {
				logger.error("error:", e);
				createImgFail(response, session, fileName, stream, is);
			} catch (IOException e) {
				logger.error("error:", e);
				createImgFail(response, session, fileName, stream, is);
			}finally{
	        	// Close errors are ignored on purpose, because the response is already committed
	        	// by this point.
	        	if(stream != null){
	        		try {
						stream.close();
					} catch (IOException e) {}
	        	}
	        	if(is != null){
	        		try {
						is.close();
					} catch (IOException e) {}
	        	}
	        }
		}
	}
	
	@RequestMapping(value="/down-table-data/{funcId}")
	public void downloadTableData(String dataId,String chartType,String dataType,String dimAttrJsonStr,String filterJsonStr,
			String chartLinkJsonStr,String clickJsonStr, String tabTitle, HttpServletResponse response, HttpServletRequest request, HttpSession session, String containerid, String isViewPage) {
		UserSessionBean userSession = SessionInfoUtil.getUserSessBean(session);
		String companyId = userSession.getCompanyId();
		String userId = userSession.getUserID();
		// "infinite" goes in the rows slot instead of a page size, so the export asks the module
		// for the unpaged result; the module decides what that means.
		String rows = "infinite";
		try {
			// Only the dimension and filter JSON are URL-decoded as UTF-8. If decoding fails the
			// error is logged and the original strings are used. The link and click JSON are
			// passed through as they arrived.
			dimAttrJsonStr = URLDecoder.decode(dimAttrJsonStr, "UTF-8");
			filterJsonStr = URLDecoder.decode(filterJsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			logger.error("error:", e1);
		}
		JSONObject dataJson = module.viewTableData(dataId, chartType, dataType, dimAttrJsonStr, filterJsonStr,
				chartLinkJsonStr, clickJsonStr, companyId, tabTitle, null, rows, null, null, userId, containerid, isViewPage);
		
		ServletOutputStream stream = null;
		FileInputStream inputStream = null;
		// Both export branches share these headers; the attachment name is always report.xlsx,
		// whatever the report is called.
		response.reset();
        response.setHeader("Pragma", "No-cache");
        response.setHeader("Cache-Control", "no-cache");
        response.setDateHeader("Expires", -10);
        response.setContentType("application/x-download");
		response.setHeader("Content-disposition", "attachment;filename=report.xlsx");
		
		// "tableDet" exports a flat detail table: the column headers come from the rowsData array
		// in the dimension JSON, and the data comes from the top-level "rows".
		if("tableDet".equals(chartType)) {
			// Temporary workbooks go in a temp folder under the webapp's real path; backslashes
			// are changed to forward slashes so the path also joins correctly on Windows.
			String fileDir = request.getSession().getServletContext().getRealPath("");
			fileDir = fileDir.replace("\\", "/");
			fileDir = fileDir + "/temp/";
			String fileName = UniqueCodeUtil.getRandomUUID() + ".xlsx";
			File excelFile = new File(fileDir, fileName);
			try {
				JSONArray rowsArray = dataJson.getJSONArray("rows");
				// With no rows nothing is written and the client gets an empty body; the finally
				// block still tries to delete the file that was never created.
				if(rowsArray != null && rowsArray.size() > 0) {
					JSONObject headerObject = JSON.parseObject(dimAttrJsonStr);
					JSONArray headerArray = headerObject.getJSONArray("rowsData");
					List<String> headNames = new ArrayList<String>();
					List<String> headIds = new ArrayList<String>();
					String contens[][] = null;
					for(int i = 0; i < headerArray.size(); i++) {
						JSONObject dimJson = headerArray.getJSONObject(i);
						String headName = dimJson.getString("attrName");
						String headId = dimJson.getString("attrId");
						headNames.add(headName);
						headIds.add(headId);
					}
					// The matrix holds one header row plus one row per record. For 2 attributes
					// and 3 records it is 4 by 2, and row 0 holds the attribute names.
					int rowCount = rowsArray.size() + 1;
					contens = new String[rowCount][headerArray.size()];
					for(int i = 0; i < headNames.size(); i++) {
						contens[0][i] = headNames.get(i);
					}
					for(int i = 0; i < rowsArray.size(); i++) {
						for(int j = 0; j < headIds.size(); j++) {
							JSONObject rowObject = rowsArray.getJSONObject(i);
							// Each cell is looked up by attrId in the record, so a record without
							// that key leaves a null cell.
							String rowData = rowObject.getString(headIds.get(j));
							contens[i + 1][j] = rowData;
						}
					}
					if(!excelFile.exists()) {
						excelFile.getParentFile().mkdirs();
						excelFile.createNewFile();
					}
					// ExcelFactory picks a writer for the target path, and the matrix is written
					// to the file before it is streamed back.
					ExcelUtil excelUtil = ExcelFactory.getInstance(fileDir + fileName);
					excelUtil.write(contens);
					
					inputStream = new FileInputStream(excelFile);
					stream = response.getOutputStream();
					byte[] bytes = new byte[1024];
					int count = 0;
					while((count = inputStream.read(bytes)) != -1) {
						stream.write(bytes, 0, count);
					}
					stream.flush();
				}
			} catch (Exception e) {
				logger.error("error:", e);
			}finally {
				if(inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						logger.error("error:", e);
					}
				}
				if(stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						logger.error("error:", e);
					}
				}
				// The temporary workbook is deleted whether or not the export succeeded.
				excelFile.delete();
			}
		}else {
			// Every other chart type exports a grouped table. The body comes from data.rows plus
			// data.footer, the leading column from firstColumn, and the header rows from columns,
			// which is an array of header rows.
			String fileDir = request.getSession().getServletContext().getRealPath("");
			fileDir = fileDir.replace("\\", "/");
			fileDir = fileDir + "/temp/";
			String fileName = UniqueCodeUtil.getRandomUUID() + ".xlsx";
			File excelFile = new File(fileDir, fileName);
			try {
				JSONObject dataObject = dataJson.getJSONObject("data");
				JSONArray rowsArray = dataObject.getJSONArray("rows");
				if(rowsArray != null && rowsArray.size() > 0) {
					List<String> headerTitles = new ArrayList<String>();
					List<String> headerFields = new ArrayList<String>();
					// The first column's title and field become spreadsheet column 0;
					// createExcelFile merges it down through all header rows.
					JSONObject firstColumn = dataJson.getJSONObject("firstColumn");
					String firstField = firstColumn.getString("field");
					String firstTitle = firstColumn.getString("title");
					headerTitles.add(firstTitle);
					headerFields.add(firstField);
					
					List<List<String>> excelHeaders = new ArrayList<List<String>>();
					List<String> excelFields = new ArrayList<String>();
					List<List<Integer>> excelColspans = new ArrayList<List<Integer>>();
					JSONArray columns = dataJson.getJSONArray("columns");
					// Each entry in columns is one header row. Title and colspan are kept for
					// every cell, but a field is collected only when it is non-empty. The
					// collected fields, in order, fix the data columns after the first.
					for(int i = 0; i < columns.size(); i++) {
						List<String> columnTitles = new ArrayList<String>();
						List<Integer> colspans = new ArrayList<Integer>();
						JSONArray jsonArray = columns.getJSONArray(i);
						for(int j = 0; j < jsonArray.size(); j++) {
							JSONObject columnInfo = jsonArray.getJSONObject(j);
							String title = columnInfo.getString("title");
							String field = columnInfo.getString("field");
							Integer colspan = columnInfo.getInteger("colspan");
							columnTitles.add(title);
							colspans.add(colspan);
							if(StringUtils.isNotEmpty(field)) {
								excelFields.add(field);
							}
						}
						excelHeaders.add(columnTitles);
						excelColspans.add(colspans);
					}
					JSONArray footerArray = dataObject.getJSONArray("footer");
					// Footer rows such as totals are appended after the data rows, so they come
					// out at the bottom of the sheet.
					rowsArray.addAll(footerArray);
					if(!excelFile.exists()) {
						excelFile.getParentFile().mkdirs();
						excelFile.createNewFile();
					}
					// From here fileName holds the full path; excelFile still points to the same
					// file and is used to read the result back.
					fileName = fileDir + fileName;
					// The field list is the first column's field followed by the leaf fields, in
					// the same order as the spreadsheet columns.
					headerFields.addAll(excelFields);
					createExcelFile(headerTitles, headerFields, excelHeaders, excelColspans, fileName, rowsArray, response);
					inputStream = new FileInputStream(excelFile);
					stream = response.getOutputStream();
					byte[] bytes = new byte[1024];
					int count = 0;
					while((count = inputStream.read(bytes)) != -1) {
						stream.write(bytes, 0, count);
					}
					stream.flush();
				}
			} catch (Exception e) {
				logger.error("error:", e);
			}finally {
				if(inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						logger.error("error:", e);
					}
				}
				if(stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						logger.error("error:", e);
					}
				}
				excelFile.delete();
			}
		}
	}
	
	/**
	 * Writes a streaming workbook with one sheet. It has excelHeaders.size() header rows, then one
	 * row per JSON object in excelData. Each title column is merged down through all header rows,
	 * group headers are merged across their colspan from column 1, and data cells are filled by
	 * looking up each name in fieldHeader. The column-1 offset means the group headers start right
	 * after a single leading title column.
	 */
	private void createExcelFile(List<String> titleHeader, List<String> fieldHeader, List<List<String>> excelHeaders, List<List<Integer>> excelColspans, String fileName, JSONArray excelData, HttpServletResponse response) {
		SXSSFWorkbook book = null;
		OutputStream outputStream = null;
		Row row = null;
		Cell cell = null;
		CellRangeAddress cra = null;
		try {
			book = new SXSSFWorkbook();
			SXSSFSheet sheet1 = book.createSheet("sheet-1");
			for(int i = 0; i < titleHeader.size(); i++) {
				// Each leading title column covers rows 0 to excelHeaders.size() minus 1, so its
				// title stands beside every header row.
				cra = new CellRangeAddress(0, excelHeaders.size() - 1, i, i);
				sheet1.addMergedRegion(cra);
			}
			// firstCol and lastCol move across each header row by colspan, so cell j covers
			// columns 1+firstCol through lastCol. With colspans [2, 3] the cells cover columns 1–2
			// and 3–5. Only spans wider than one column are merged, and a colspan of zero or less
			// does not move the position.
			for(int i = 0; i < excelHeaders.size(); i++) {
				int firstCol = 0;
				int lastCol = 0;
				List<String> excelHeader = excelHeaders.get(i);
				List<Integer> excelColspan = excelColspans.get(i);
				for(int j = 0; j < excelHeader.size(); j++) {
					int colspan = excelColspan.get(j);
					if(colspan > 0) {
						lastCol = lastCol + excelColspan.get(j);
						cra = new CellRangeAddress(i, i, 1 + firstCol, lastCol);
						if(colspan > 1) sheet1.addMergedRegion(cra);
						firstCol = firstCol + excelColspan.get(j);
					}
				}
			}
			// One centered style is shared by all header cells; data cells are left unstyled.
			XSSFCellStyle style = (XSSFCellStyle) book.createCellStyle();
			style.setAlignment(CellStyle.ALIGN_CENTER);
			// Row 0 is created here and reused by the header loop at i = 0, so the first
			// group-header row shares a row with the leading titles; later header rows get their
			// own rows.
			row = sheet1.createRow(0);
			for(int i = 0; i < titleHeader.size(); i++) {
				String title = titleHeader.get(i);
				cell = row.createCell(i);
				cell.setCellValue(title);
				cell.setCellStyle(style);
				// The width is the title's byte length times two characters, in POI's
				// 1/256-character units, capped at 255 characters. A 5-byte title gives 10 × 256 =
				// 2560. getBytes uses the platform charset, so multi-byte text gets wider columns.
				sheet1.setColumnWidth(i, Math.min(title.getBytes().length * 2 * 256, 255 * 256));
			}
			for(int i = 0; i < excelHeaders.size(); i++) {
				List<String> excelHeader = excelHeaders.get(i);
				List<Integer> excelColspan = excelColspans.get(i);
				int cellCount = 0;
				if(i > 0) {
					row = sheet1.createRow(i);
				}
				for(int j = 0; j < excelHeader.size(); j++) {
					int colspan = excelColspan.get(j);
					String header = excelHeader.get(j);
					// Each header cell goes at the left edge of its span, 1+cellCount, and
					// cellCount then moves on by the colspan so the next title lands after the
					// merged region.
					cell = row.createCell(1 + cellCount);
					cell.setCellValue(header);
					cell.setCellStyle(style);
					// The width is set again for every header cell, so the last header written at
					// a column decides that column's width.
					sheet1.setColumnWidth(1 + cellCount, Math.min(header.getBytes().length * 2 * 256, 255 * 256));
					cellCount = cellCount + colspan;
				}
			}
			if(excelData != null && excelData.size() > 0) {
				for(int i = 0; i < excelData.size(); i++) {
					// Data rows start right below the last header row.
					row = sheet1.createRow(excelHeaders.size() + i);
					JSONObject rowData = excelData.getJSONObject(i);
					for(int j = 0; j < fieldHeader.size(); j++) {
						cell = row.createCell(j);
						String textValue = rowData.getString(fieldHeader.get(j));
						// Text made only of digits, with an optional decimal part, is written as a
						// number, so "12.50" becomes 12.5. Negative numbers, exponents, empty
						// values and other text stay as strings.
						Pattern pattern=Pattern.compile("^\\d+(\\.\\d+)?$");
						Matcher matcher=pattern.matcher(textValue == null ? "" : textValue);
						if (matcher.matches()){
							cell.setCellValue(Double.parseDouble(textValue));
						}else {
							cell.setCellValue(textValue);
						}
					}
				}
			}
			File excelFile = new File(fileName);
			outputStream = new FileOutputStream(excelFile);
			book.write(outputStream);
			outputStream.flush();
		}catch (Exception e) {
			// Any failure is wrapped in an IllegalStateException whose message says the Excel file
			// could not be generated; the caller's catch logs it.
			throw new IllegalStateException("生成Excel文件失败", e);
		}finally {
			// The file stream is closed before the workbook; close errors are logged so that both
			// resources are still attempted.
			if(outputStream != null){
				try {
					outputStream.close();
				} catch (Exception e) {
					logger.error("error:", e);
				}
				outputStream = null;
			}
			if(book !=null){
				try {
					book.close();
				} catch (Exception e) {
					logger.error("error:", e);
				}
				book = null;
			}
		}
	}
	
	/**
	 * Sends upload/creat_fail.png from the webapp root, named after the requested file with a .png
	 * suffix. The input stream argument is reassigned here, so this method opens and closes its
	 * own stream; the caller's variable is not changed. A missing placeholder file is only logged.
	 */
	private void createImgFail(HttpServletResponse response, HttpSession session, String fileName, OutputStream ops, FileInputStream is) {
		try {
			response.setHeader("Content-disposition", "attachment;filename=" + fileName + ".png");
			String filePath = session.getServletContext().getRealPath("/") + "/upload/creat_fail.png";
			File imgFile = new File(filePath);
			ServletOutputStream outputStream = response.getOutputStream();
            is=new FileInputStream(imgFile);
            byte[] buf=new byte[8192];
            int num=-1;
            while((num=is.read(buf))>-1){
            	outputStream.write(buf, 0, num);
            }
            outputStream.flush();
		} catch (FileNotFoundException e) {
			logger.error("error:", e);
		} catch (IOException e) {
			logger.error("error:", e);
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
		}
	}
	
	@RequestMapping(value = "/download-ppt-file/{funcId}")
	private void downPPTFile(String reportId, String fileName, String pptStr, HttpServletResponse response, HttpSession session) throws Exception {
		// pptStr holds several image data URLs joined by "&&". handleArr strips each one's prefix
		// up to the comma, and each remaining base64 image becomes its own slide.
		String[] arr = pptStr.split("&&");
		arr = handleArr(arr);
		XMLSlideShow ppt = new XMLSlideShow();
		// The page is 800 by 450 points, a 16:9 slide, and the image scaling below works against
		// this size.
		ppt.setPageSize(new Dimension(800, 450));
		XSLFSlideMaster master = ppt.getSlideMasters().get(0);
		for(int i = 0; i < arr.length; i++) {
			// Every slide uses the blank layout of the first slide master, so it holds only the
			// picture.
			XSLFSlideLayout layout = master.getLayout(SlideLayout.BLANK);
			XSLFSlide slide = ppt.createSlide(layout);
			byte[] pictureData = Base64.decodeBase64(arr[i].getBytes());
			// Every image is registered as PNG, whatever format it was sent in.
			XSLFPictureData pd = ppt.addPicture(pictureData, PictureData.PictureType.PNG);
			XSLFPictureShape pic = slide.createPicture(pd);
			// The picture's anchor starts at the image's natural size; smaller images are never
			// enlarged.
			double imgWidth = pic.getAnchor().getWidth();
			double imgHeight = pic.getAnchor().getHeight();
			double pptWidth = ppt.getPageSize().width;
			double pptHeight = ppt.getPageSize().height;
			double padding = 20.0;
			int X = 0;
			int Y = 0;
			int width = (int) imgWidth;
			int height = (int) imgHeight;
			// A picture wider than the page is fitted to the width less 20 points of padding on
			// each side, keeping its ratio; a 1600×900 image becomes 760×427. If the height still
			// exceeds the page, it is fitted to the height instead; a 400×900 image becomes
			// 182×410.
			if(imgWidth > pptWidth) {
				width = (int) (pptWidth - padding * 2);
				height = (int) (width * imgHeight / imgWidth);
			}
			if(height > pptHeight) {
				height = (int) (pptHeight - padding * 2);
				width = (int) (height * imgWidth / imgHeight);
			}
			// The picture is centered with integer division: 760×427 lands at X = 40/2 = 20, Y =
			// 23/2 = 11.
			X = (int) (pptWidth - width) / 2;
			Y = (int) (pptHeight - height) / 2;
			pic.setAnchor(new Rectangle2D.Float(X, Y, width, height));
		}
		FileInputStream is = null;
		response.reset();
        response.setHeader("Pragma", "No-cache");
        response.setHeader("Cache-Control", "no-cache");
        response.setDateHeader("Expires", -10);
        response.setContentType("application/x-download");
        // The suffix "ppt" is used for both the temporary file and the download name, although
        // XMLSlideShow writes the XML slide format.
        String pptSuffix = "ppt";
        File dirFile = new File("tempFile");
        if(!dirFile.exists()){
        	dirFile.mkdirs();
        }
        String filePath = "tempFile/" + UniqueCodeUtil.getRandomUUID() + "." + pptSuffix;
        File pptFile = new File(filePath);
        // The file stream is opened before the try block; the finally block deletes the temporary
        // file and closes the stream, the slide show and the input stream, even when streaming
        // fails.
        FileOutputStream out = new FileOutputStream(filePath);  
        try {
	        ppt.write(out);  
			// The file name goes through the same GBK-to-ISO-8859-1 conversion as the image
			// download, so Chinese names reach the header as raw bytes.
			response.setHeader("Content-disposition", "attachment;filename=" + new String(fileName.getBytes("gbk"),"ISO-8859-1") + "." + pptSuffix);
			ServletOutputStream outputStream = response.getOutputStream();
	        is=new FileInputStream(pptFile);
	        byte[] buf=new byte[8192];
	        int num=-1;
	        while((num=is.read(buf))>-1){
	        	outputStream.write(buf, 0, num);
	        }
	        outputStream.flush();
        } finally {
	        pptFile.delete();
	        out.close();
	        ppt.close();
	        if(is != null) is.close();
        }
        // The download is logged only after the file has been streamed and cleaned up; any
        // exception earlier propagates out of the handler, so no log row is written for it.
        UserSessionBean userSessBean=SessionInfoUtil.getUserSessBean(session);
		DownLoadLogBean downLoadLogBean=new DownLoadLogBean();
		downLoadLogBean.setLogId(UniqueCodeUtil.getLogId());
		downLoadLogBean.setReportId(reportId);
		downLoadLogBean.setIpAddress(userSessBean.getIpAddress());
		downLoadLogBean.setAdminId(userSessBean.getUserID());
		downLoadLogBean.setAdminTime(DateUtil.getDateTime());
		module.insertDownLoadLog(downLoadLogBean);
	}
	
	// 去掉每段图片数据中逗号及其之前的前缀
	private static String[] handleArr(String[] arr) {
		for(int i = 0; i < arr.length; i++) {
			arr[i] = arr[i].substring(arr[i].indexOf(",") + 1);
		}
		return arr;
	}
	
	@RequestMapping(value = "/save-tpl/{funcId}")
	@ResponseBody
	public JSONObject saveTpl(TplInfoBean tplBean, HttpSession session) {
		UserSessionBean userSession = SessionInfoUtil.getUserSessBean(session);
		// The module's integer result is returned unchanged as "flag".
		int i = module.saveTpl(tplBean, userSession);
		JSONObject json = new JSONObject();
		json.put("flag", i);
		return json;
	}
	
	@RequestMapping(value = "/query-tpl/{funcId}")
	@ResponseBody
	public List<TplInfoBean> queryTpl(TplInfoBean tplBean, @RequestParam(required = false, defaultValue = "1") int page, @RequestParam(required = false, defaultValue = "10") int rows, HttpSession session) {
		UserSessionBean userSession = SessionInfoUtil.getUserSessBean(session);
		tplBean.setCreateId(userSession.getUserID());
		String[] jobIdArray = userSession.getJobIdArray();
		List<String> jobIdList = Arrays.asList(jobIdArray);
		List<TplInfoBean> list = null;
		if(jobIdList.contains("A")) {
			tplBean.setCompanyId(userSession.getCompanyId());
			list = module.queryTplSuper(tplBean, page, rows);
		}else {
			list = module.queryTpl(tplBean, page, rows);
		}
		return list;
	}
	
	@RequestMapping(value = "/queryTplConfigById/{funcId}")
	@ResponseBody
	public JSONObject queryTplConfigById(TplInfoBean tplBean) {
		JSONObject json = new JSONObject();
		// Only the template's configuration string is returned, under "tplConfig".
		String tplConfig = module.queryTplConfigById(tplBean);
		json.put("tplConfig", tplConfig);
		return json;
	}
	
	@RequestMapping(value = "/to-email/{funcId}")
	public ModelAndView toEmail(String reportId, String img) {
		ModelAndView mv = new ModelAndView();
		// When the report is found, the page gets the image from the request plus the report's
		// name and description. When it is not, the email page renders with no model data.
		org.bi.platform.service.myreport.bean.ReportInfoBean rep = module.getImg(reportId);
		if(rep != null) {
			mv.addObject("img", img);
			mv.addObject("title", rep.getReportName());
			mv.addObject("desc", rep.getReportDesc());
			mv.addObject("reportId", reportId);
		}
		mv.setViewName("view/platform/dataview/component/email");
		return mv;
	}
	
	@RequestMapping(value = "/send-email/{funcId}")
	@ResponseBody
	public JSONObject sendEmail(String theme, String emailAddress, String img, String content,String reportId,HttpSession session) {
		UserSessionBean userSession = SessionInfoUtil.getUserSessBean(session);
		JSONObject json = new JSONObject();
		EmailBean emailBean = new EmailBean();
		// SMTP host, sender address and login come from DynamicParam, not from the request.
		emailBean.setEmailSmpt(DynamicParam.EMAIL_SMPT);
		emailBean.setFromAddress(DynamicParam.EMAIL_FROM_ADDRESS);
		emailBean.setSendLoginName(DynamicParam.EMAIL_SEND_LOGIN_NAME);
		emailBean.setSendLoginPwd(DynamicParam.EMAIL_SEND_LOGIN_PWD);
		emailBean.setEmailSubject(theme);
		// Newlines become <br/> so line breaks survive in the body. A closing line naming the
		// sending user is then appended.
		content = content.replaceAll("\n", "<br/>");
		content += ("<br/><br/>本邮件由" + userSession.getUserName() + "推送");
		emailBean.setEmailBody(content);
		// The attachment image is decoded into a UUID-named file under the webapp root, using the
		// same data-URL split at the first comma. It is attached only when decoding succeeded.
		String path = session.getServletContext().getRealPath("/") + UniqueCodeUtil.getRandomUUID() + ".png";
		int index = img.indexOf(',');
		String imgStr = img.substring(index + 1);
		boolean flag = FileUtil.generateImage(imgStr, path);
		if(flag){
			emailBean.setFileAffixPath(path);
			emailBean.setFileAffixName(theme + ".png");
		}
		// The address list is split on commas, and the mail is sent once per address with the same
		// bean and only the recipient changed; the parts are not trimmed.
		String[] arr = emailAddress.split(",");
		for(int i = 0; i < arr.length; i++) {
			emailBean.setSendToAddress(arr[i]);
			SendEmail.sendEmail(emailBean);
		}
		// The temporary image is deleted after all sends, then one log row records every address,
		// now joined with semicolons, with the sender and a timestamp.
		new File(path).delete();
		module.addEmailLog(UniqueCodeUtil.getRandomUUID(), reportId,emailAddress.replaceAll(",", ";"), userSession.getUserID(),
				DateUtil.getToday("yyyy-MM-dd HH:mm:ss"));
		// flag is always 0 once the method gets this far; per-recipient send results are not
		// checked here.
		json.put("flag", 0);
		return json;
	}
	
	@RequestMapping(value = "/count-email/{funcId}")
	@ResponseBody
	public JSONObject countEmail(String reportId) throws IOException {
		JSONObject json = new JSONObject();
		// Both counts are read per report id, and neither call uses the session.
		int emailCount =module.countEmail(reportId);
		int downLoadCount = module.countDownLoad(reportId);
		json.put("emailCount",emailCount);
		json.put("downLoadCount", downLoadCount);
		return json;
	}
	
	@RequestMapping(value = "/set-global-filter/{funcId}")
	public ModelAndView setGlobalFilterPage(HttpServletRequest request) {
		ModelAndView mv = new ModelAndView();
		// The "type" parameter is passed to the filter page as it arrived, null included.
		String type = request.getParameter("type");
		mv.addObject("type", type);
		mv.setViewName("view/platform/dataview/component/global-filter");
		return mv;
	}
	
	@RequestMapping(value = "/get-column-info/{funcId}")
	@ResponseBody
	public JSONObject getColumnInfo(String dataIds) {
		JSONObject json = new JSONObject();
		List<AttrConfigBean> list = module.getColumnInfo(dataIds);
		// resFlag is "success" only when at least one column comes back; otherwise it is "fail"
		// and attrList is left out.
		if(list != null && list.size() > 0) {
			json.put("resFlag", "success");
			json.put("attrList", list);
		}else {
			json.put("resFlag", "fail");
		}
		return json;
	}
	
	@RequestMapping(value = "/get-chart-link/{funcId}")
	@ResponseBody
	public JSONObject getChartLink(String linkJsonStr) {
		JSONObject json = new JSONObject();
		// The module works out from the link JSON which chart ids are involved, and they are
		// returned under "chartIds".
		List<String> chartIds = module.getChartLink(linkJsonStr);
		json.put("chartIds", chartIds);
		return json;
	}
	
	@RequestMapping(value = "/url-setting/{funcId}")
	public ModelAndView urlSetting() {
		ModelAndView modelAndView = new ModelAndView();
		// The page gets the configured counts of URL navigation and URL info entries from
		// InitParamUtil.
		modelAndView.addObject("urlNavNum", InitParamUtil.URL_NAVIGATION_NUM);
		modelAndView.addObject("urlInfoNum", InitParamUtil.URL_INFO_NUM);
		modelAndView.setViewName("view/platform/dataview/component/url-setting");
		return modelAndView;
	}
	
	@RequestMapping(value = "/image-handle/{funcId}")
	@ResponseBody
	public JSONObject imageHandle(HttpServletRequest request) {
		// The whole request goes to the module, which reads the image and builds the JSON response
		// itself.
		return module.imageHandle(request);
	}
	
	@RequestMapping(value = "/real-time-app/{funcId}")
	public ModelAndView realTimeApp(HttpSession session) {
		ModelAndView mv = new ModelAndView();
		mv.setViewName("view/platform/dataview/real-time-app");
		return mv;
	}
	
	@RequestMapping(value="/openapi-grid/{funcId}")
	public ModelAndView openApiGrid(){
		ModelAndView mv = new ModelAndView();
		mv.setViewName("view/platform/dataview/component/openapi-grid");
		return mv;
	}
	
	@RequestMapping(value="/openapi-apply/{funcId}")
	@ResponseBody
	public JSONObject openApiApply(ApiBaseInfoBean apiBaseInfoBean, int page) {
		logger.info("openApiApply:" + apiBaseInfoBean.toString());
		logger.info("openApiApply-page:" + page);
		JSONObject jsonObject = new JSONObject();
		StringBuilder paramInfoSB = new StringBuilder();
		// paramInfoStr arrives as a JSON array of ParamInfoBean. Each entry becomes "code=value",
		// where OpenAPIUtil.paramEncrypt transforms the rule data using the entry's isDes flag and
		// the access key. The entries are joined with commas, so two parameters a and b give
		// "a=v1,b=v2".
		List<ParamInfoBean> paramInfoList = JSONObject.parseArray(apiBaseInfoBean.getParamInfoStr(), ParamInfoBean.class);
		ParamInfoBean paramInfo = null;
		String value = "";
		if(paramInfoList != null) {
			for(int i = 0; i< paramInfoList.size(); i++) {
				paramInfo = paramInfoList.get(i);
				paramInfoSB.append(paramInfo.getParamCode() + "=");
				value = OpenAPIUtil.paramEncrypt(paramInfo.getIsDes(),apiBaseInfoBean.getAccessKey(),paramInfo.getParamRuleData());
				paramInfoSB.append(value);
				paramInfoSB.append(",");
			}
		}
		// The trailing comma is removed; with no parameters the string stays empty.
		if(paramInfoSB.length()>0) {
			paramInfoSB.deleteCharAt(paramInfoSB.length()-1);
		}
		// paramInfoStr is overwritten with the built string before both API calls, so the count
		// call and the page call send the same parameters.
		apiBaseInfoBean.setParamInfoStr(paramInfoSB.toString());
		int totalNum = OpenAPIUtil.getTotalNum(apiBaseInfoBean);		
		String retJson = OpenAPIUtil.resetFulAPIByPage(apiBaseInfoBean, page);
		JSONObject respJson = JSONObject.parseObject(retJson);
		// The page data is under BodyResp.RespData. When the trimmed isDes value is "1", RespData
		// is a DES-encrypted string that is decrypted with the access key and then parsed;
		// otherwise it is already a JSON array.
		JSONObject subJsonObject = (JSONObject) respJson.get("BodyResp");
		JSONArray array = null;
		String isDes = apiBaseInfoBean.getIsDes().trim();
		logger.info("isDes:"+isDes);
		//判断是否需要对返回值做des解密
		if("1".equals(isDes)) {
			String str = DesUtils.decrypt(subJsonObject.get("RespData").toString(), apiBaseInfoBean.getAccessKey());
			logger.info("decrypt:" + str);
			array = JSONObject.parseArray(str);
		}else {
			array = subJsonObject.getJSONArray("RespData");
		}
		logger.info("openApiApply-RespData:" + array.toJSONString());
		logger.info("realTime----------->Result from openApi：" +array + "\n" + "Total number:" + totalNum);
		// rows and total follow the grid paging format the openapi-grid page reads.
		jsonObject.put("rows", array);
		jsonObject.put("total", totalNum);
		return jsonObject;
	}
	
	/**
	 * 报表有效期管理页面
	 * @return
	 */
	@RequestMapping(value="/report-expiredate/{funcId}")
	public ModelAndView reportExpireDate(){
		ModelAndView mv = new ModelAndView();
		mv.setViewName("view/platform/myreport/report-expiredate");
		return mv;
	}
	
	@RequestMapping(value = "/query-report-expireDate/{funcId}")
	@ResponseBody
	public List<ReportInfoBean> queryReportExpireDate(ReportInfoBean reportBean,
			@RequestParam(required=false,defaultValue="1") int page, @RequestParam(required=false,defaultValue="10") int rows, HttpSession session) {
		UserSessionBean userSessBean=SessionInfoUtil.getUserSessBean(session);
		// Expiry data is queried with the whole session bean, so the module decides the scope;
		// page defaults to 1 and rows to 10.
		return module.queryReportExpireDate(userSessBean, reportBean, page, rows);
	}
	
	/**
	 * 编辑报表有效期
	 * @param reportBean
	 * @return
	 */
	@RequestMapping(value="/edit-report-expireDate/{funcId}")
	@ResponseBody
	public JSONObject editReportExpireDate(ReportInfoBean reportBean){
		JSONObject jsonObject = new JSONObject();
		// result is "success" whenever editReportExpireDate returns without throwing; the module's
		// outcome is not checked.
		module.editReportExpireDate(reportBean);
		jsonObject.put("result", "success");
		return jsonObject;
	}
	
	/**
	 * 指标筛选设置
	 * @return
	 */
	@RequestMapping(value="/indicator-filter/{funcId}")
	public ModelAndView indicatorFilter() {
		return new ModelAndView("view/platform/dataview/component/indicator-filter");
	}
	
	@RequestMapping(value="/get-navi-info/{funcId}")
	@ResponseBody
	public Map<String, Object> getNaviInfo(String naviId, HttpSession session) {
		UserSessionBean userSession = SessionInfoUtil.getUserSessBean(session);
		// The session bean goes to the module with the navigation id so the result can depend on
		// the user.
		return module.getNaviInfo(naviId, userSession);
	}
	
	/**
	 * 查询导航数据
	 * @param level
	 * @param parentNaviId
	 * @return
	 */
	@RequestMapping(value="/get-navi-level/{funcId}")
	@ResponseBody
	public List<NaviConfigBean> searchLevel(String level, String parentNaviId, HttpSession session) {
		// Looks up the navigation entries for one level under a parent id; the session is not
		// used.
		return naviMoudle.searchLevel(level, parentNaviId);
	}
}
