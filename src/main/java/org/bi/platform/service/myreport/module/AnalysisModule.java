/*
 * Runs mapped SQL statements through getDAO() to list analysis reports and to follow, pin, share,
 * delete and check access to them. Most lookups choose either a statement or a job filter from the
 * session's job id array, testing "A" first, then "B", then "C". Report lists are fetched one page
 * at a time. Each page is then joined in memory with image and count rows, score rows and focus
 * rows, which are fetched by a comma-joined list of the page's report ids. Most writes delete the
 * matching rows before inserting new ones, and the write methods return the string codes "0" or
 * "1".
 */
package org.bi.platform.service.myreport.module;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.bi.platform.bean.UserBean;
import org.bi.platform.service.frame.login.module.IndexModule;
import org.bi.platform.service.frame.register.bean.OpenServiceBean;
import org.bi.platform.service.myreport.bean.ReportInfoBean;
import org.bi.platform.service.myreport.bean.ReportLabelBean;
import org.bi.platform.service.resmanage.bean.NaviConfigBean;
import org.bi.util.DateUtil;
import org.bi.util.StringTools;
import org.bi.util.UniqueCodeUtil;
import org.bi.webbace.bean.UserSessionBean;
import org.bi.webbace.util.InitParamUtil;
import org.bi.webbace.util.mybatis.BaseModule;
import org.bi.webbace.util.mybatis.SqlHelper;
import org.bi.webbace.util.mybatis.paginator.domain.PageBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AnalysisModule extends BaseModule{
	@Autowired
	private IndexModule module;

	/**
	 * 查询快速查询列表
	 */
	public List<ReportLabelBean> queryLabelList(UserSessionBean userSessBean) {
		// Arrays.asList wraps the session array, so contains() below is a plain membership test;
		// "A" is checked before "B" and "B" before "C", so a user holding several ids gets the
		// first matching statement.
		String[] jobIdArray = userSessBean.getJobIdArray();
		List<String> jobIdList = Arrays.asList(jobIdArray);
		List<ReportLabelBean> labelList = null;
		String companyId = userSessBean.getCompanyId();
		Map<String, String> m = new HashMap<String, String>();
		m.put("companyId", companyId);
		m.put("userId", userSessBean.getUserID());
		// When the array holds none of "A", "B" or "C", no statement runs and the method returns
		// null rather than an empty list.
		if(jobIdList.contains("A")){
			labelList = this.getDAO().selectList("AnalysisMapper.queryLabelListA", m);
		} else if(jobIdList.contains("B")){
			labelList = this.getDAO().selectList("AnalysisMapper.queryLabelListB", m);
		} else if(jobIdList.contains("C")){
			labelList = this.getDAO().selectList("AnalysisMapper.queryLabelListC", m);
		}
		return labelList;
	}

	/**
	 * 查询我的分析列表
	 * @param type 查询类型
	 * @param labelIds 标签
	 * @param searchText 搜索关键字
	 * @param appType 应用类型，1 为开放平台
	 */
	public Map<String, List<ReportInfoBean>> queryReportList(UserSessionBean userSessBean, Integer page, Integer rows, String type, String labelIds, String searchText, String appType, String flag, HttpSession session, String navi){
		String tableTwo = null;
		// The incoming page index is shifted by one before it reaches PageBounds, so a caller
		// passing 0 asks for page 1.
		page = page+1;
		String[] jobIdArray = userSessBean.getJobIdArray();
		String companyId = userSessBean.getCompanyId();
		List<String> jobIdList = Arrays.asList(jobIdArray);
		// num is the count of comma-separated label pieces, for example "3,7,9" gives 3; an empty
		// labelIds still splits into one piece, giving 1.
		int num = labelIds.split(",").length;
		// Starts as an empty list, so a type matching none of the branches below returns an empty
		// report list instead of failing in the enrichment loops.
		List<ReportInfoBean> reportList = new ArrayList();
		if("all".equals(type) || "date".equals(type)){
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("userId", userSessBean.getUserID());
			m.put("labelIds", labelIds);
			m.put("navi", navi);
			m.put("num", num);
			m.put("flag", flag);
			m.put("companyId", companyId);
			m.put("appType", appType);
			// type is reused as the sort column: "all" sorts by admin_time and "date" by
			// create_time.
			if("all".equals(type)){
				type  = "admin_time";
			}else{
				type = "create_time";
			}
			m.put("sort", type);
			m.put("searchText", searchText);
			if(jobIdList.contains("A")){
				// Only the "A" path prints the generated SQL to standard output before running it.
				System.out.println("reportSql:"+SqlHelper.getNamespaceSql(this.getDAO(), "AnalysisMapper.queryReportListA", m));
				reportList = this.getDAO().selectList("AnalysisMapper.queryReportListA", m, new PageBounds(page, rows));
			}else if(jobIdList.contains("B")){
				reportList = this.getDAO().selectList("AnalysisMapper.queryReportListB", m, new PageBounds(page, rows));
			}else if(jobIdList.contains("C")){
				reportList = this.getDAO().selectList("AnalysisMapper.queryReportListC", m, new PageBounds(page, rows));
			}
		}else if ("new".equals(type)){
			// The "new" type reads table names first; with an empty result no query runs and
			// reportList stays empty.
			List<String> tableNameList = this.getDAO()
					.selectList("AnalysisMapper.queryTableName");
			if(!tableNameList.isEmpty()){
				Map<String, Object> m = new HashMap<String, Object>();
				// For "A" no jobId key is set, so the mapped statement sees jobId as absent; "B"
				// and "C" pass "jobB" and "jobC".
				if(jobIdList.contains("A")){
					
				}else if(jobIdList.contains("B")){
					m.put("jobId", "jobB");
				}else if(jobIdList.contains("C")){
					m.put("jobId", "jobC");
				}
				String tableOne = tableNameList.get(0);
				m.put("flag", flag);
				m.put("userId", userSessBean.getUserID());
				m.put("tableOne", tableOne);
				m.put("labelIds", labelIds);
				m.put("navi", navi);
				m.put("num", num);
				m.put("searchText", searchText);
				m.put("companyId", companyId);
				m.put("appType", appType);
				// tableTwo is only supplied when exactly two table names come back; with one name,
				// or with more than two, only tableOne is used.
				if(tableNameList.size()==2){
					tableTwo = tableNameList.get(1);
					m.put("tableTwo", tableTwo);
				}
				reportList = this.getDAO().selectList("AnalysisMapper.queryReportListE", m,
							new PageBounds(page, rows));
			}
			
		}else if("visit".equals(type)){
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("userId", userSessBean.getUserID());
			m.put("labelIds", labelIds);
			m.put("navi", navi);
			m.put("num", num);
			m.put("searchText", searchText);
			// Visit ordering uses the same per-job statements as "all" and "date", with visit_num
			// as the sort column.
			type  = "visit_num";
			m.put("sort", type);
			m.put("companyId", companyId);
			m.put("appType", appType);
			m.put("flag", flag);
			if(jobIdList.contains("A")){
				reportList = this.getDAO().selectList("AnalysisMapper.queryReportListA", m, new PageBounds(page, rows));
			}else if(jobIdList.contains("B")){
				reportList = this.getDAO().selectList("AnalysisMapper.queryReportListB", m, new PageBounds(page, rows));
			}else if(jobIdList.contains("C")){
				reportList = this.getDAO().selectList("AnalysisMapper.queryReportListC", m, new PageBounds(page, rows));
			}
		}else if("foucs".equals(type)){
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("labelIds", labelIds);
			m.put("navi", navi);
			m.put("userId", userSessBean.getUserID());
			m.put("num", num);
			m.put("searchText", searchText);
			m.put("flag", flag);
			m.put("companyId", companyId);
			m.put("appType", appType);
			// Followed reports all go through queryReportListD, and the job branch only decides
			// the jobId filter, in the same way as the "new" branch.
			if(jobIdList.contains("A")){
			}else if(jobIdList.contains("B")){
				m.put("jobId", "jobB");
			}else if(jobIdList.contains("C")){
				m.put("jobId", "jobC");
			}
			reportList = this.getDAO().selectList("AnalysisMapper.queryReportListD", m, new PageBounds(page, rows));
		}

		List<String> reportIdList = new ArrayList();
		for (ReportInfoBean reportInfoBean : reportList) {
			reportIdList.add(reportInfoBean.getReportId());
		}
		List<ReportInfoBean> imgList = null;
		List<ReportInfoBean> scoreList = null;
		List<ReportInfoBean> foucsList = null;
		// The three lookups run only when the page has reports; when it is empty the lists stay
		// null, but the loop below does not run either.
		if(!reportIdList.isEmpty()){
			imgList = this.getDAO().selectList("AnalysisMapper.queryImg", StringTools.listToStr(reportIdList,","));
			scoreList = this.getDAO().selectList("AnalysisMapper.queryScore", StringTools.listToStr(reportIdList,","));
			Map<String, String> m = new HashMap();
			m.put("userId", userSessBean.getUserID());
			m.put("reportIds", StringTools.listToStr(reportIdList, ","));
			foucsList = this.getDAO().selectList("AnalysisMapper.queryFoucs", m);
		}
		for (ReportInfoBean repotInfo : reportList) {
			// A default image is set first, so a report with no matching image row still gets a
			// picture.
			repotInfo.setImgByte(InitParamUtil.RES_PATH+"/resources/platform/myhome/img/default.png");
			String sc="";
			// "#.#" keeps at most one decimal, for example a score of 3.46 becomes "3.5".
			// convertIntoFloat receives 0.0F as its fallback argument.
			DecimalFormat   df = new DecimalFormat("#.#");  
			// The score starts at "0", so a report with no score row shows 0; when several rows
			// match, the last one wins.
			repotInfo.setScore("0");
			for (ReportInfoBean score : scoreList) {
				if(score.getReportId().equals(repotInfo.getReportId())){
					sc = df.format(StringTools.convertIntoFloat(score.getScore(),0.0F));
					// Only formatted values containing ".5" keep their decimal; any other value,
					// such as "3.2", is passed to setStrPrecision with precision 0.
					if(sc.indexOf(".5")==-1){
						sc = StringTools.setStrPrecision(sc, 0);
						repotInfo.setScore(sc);
					}else{
						repotInfo.setScore(sc);
					}
				}
			}
			// hasFoucs is true when any focus row for this user carries the report id.
			repotInfo.setHasFoucs(false);
			for (ReportInfoBean foucs : foucsList) {
				if(foucs.getReportId().equals(repotInfo.getReportId())){
					repotInfo.setHasFoucs(true);
				}
			}
			for (ReportInfoBean outliner : imgList) {
				if(outliner.getReportId().equals(repotInfo.getReportId())){
					repotInfo.setVisitCount(outliner.getVisitCount());
					repotInfo.setCommentCount(outliner.getCommentCount());
					// An empty stored image falls back by app type: "1" gets the open-platform
					// picture and anything else gets the default one.
					if(StringTools.isEmpty(outliner.getImgByte())){
						if("1".equals(repotInfo.getAppType())){
							repotInfo.setImgByte(InitParamUtil.RES_PATH+"/resources/platform/myhome/img/openapi.png");
						}else{
							repotInfo.setImgByte(InitParamUtil.RES_PATH+"/resources/platform/myhome/img/default.png");
						}
						
					}else{
						repotInfo.setImgByte(outliner.getImgByte());
					}
				}
			}
		}
		// The list is wrapped under the single key "reportList".
		Map<String, List<ReportInfoBean>> resultMap = new HashMap<String, List<ReportInfoBean>>();
		resultMap.put("reportList", reportList);
		return resultMap;
	}

	/**
	 * 首页分析展示
	 */
	public List<ReportInfoBean> queryMyHome(UserSessionBean userSessBean, HttpSession session) {
		// Home reports are read only by user id; unlike queryReportList, this query has no paging,
		// no job branch and no focus flag.
		List<ReportInfoBean> list = this.getDAO().selectList("AnalysisMapper.queryMyHome", userSessBean.getUserID());
		List<String> reportIdList = new ArrayList();
		for (ReportInfoBean reportInfoBean : list) {
			reportIdList.add(reportInfoBean.getReportId());
		}
		List<ReportInfoBean> imgList = null;
		List<ReportInfoBean> scoreList = null;
			// When the home list is empty, imgList and scoreList stay null, which is harmless only
			// because the loop below then has nothing to iterate.
			if(reportIdList.isEmpty()){
			}else{
				imgList = this.getDAO().selectList("AnalysisMapper.queryImg", StringTools.listToStr(reportIdList,","));
				scoreList = this.getDAO().selectList("AnalysisMapper.queryScore", StringTools.listToStr(reportIdList,","));
				
			}
		for (ReportInfoBean repotInfo : list) {
			String sc="";
			DecimalFormat   df = new DecimalFormat("#.#");  
			repotInfo.setScore("0");
			for (ReportInfoBean score : scoreList) {
				if(score.getReportId().equals(repotInfo.getReportId())){
					sc = df.format(StringTools.convertIntoFloat(score.getScore(),0.0F));
					if(sc.indexOf(".5")==-1){
						sc = StringTools.setStrPrecision(sc, 0);
						repotInfo.setScore(sc);
					}else{
						repotInfo.setScore(sc);
					}
				}
			}
			for (ReportInfoBean outliner : imgList) {
				if(outliner.getReportId().equals(repotInfo.getReportId())){
					repotInfo.setVisitCount(outliner.getVisitCount());
					repotInfo.setCommentCount(outliner.getCommentCount());
					// Only a null image falls back to the default here, and there is no app-type
					// check; an empty string is copied as it is.
					if(outliner.getImgByte()==null){
						repotInfo.setImgByte(InitParamUtil.RES_PATH+"/resources/platform/myhome/img/default.png");
					}else{
						repotInfo.setImgByte(outliner.getImgByte());
					}
				}
			}
		}
		
		return list;
	}

	/**
	 * Replaces the user's whole home set: all existing rows for the user are deleted, then the
	 * given ids are inserted in order.
	 */
	public String setHome(String reportIds,String userId) {
		this.getDAO().delete("AnalysisMapper.deleteHome", userId);
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("userId", userId);
		m.put("adminId", userId);
		// For example, "r1,r2" yields rows {reportId:r1,index:0} and {reportId:r2,index:1}, and
		// the index records each report's position in the input.
		String[] arr = reportIds.split(",");
		JSONArray rowList = new JSONArray();
		JSONObject row = null;
		for (int i = 0; i < arr.length; i++) {
			 row = new JSONObject();
			 row.put("reportId", arr[i]);
			 row.put("index", i);
			 rowList.add(row);
		}
		m.put("reportIds", rowList);
		m.put("adminTime", DateUtil.getToday("yyyy-MM-dd HH:mm:ss"));
		this.getDAO().insert("AnalysisMapper.insertHome", m);
		return "0";
	}


	/**
	 * Follows a report by deleting any existing focus row and then inserting a fresh one.
	 */
	public String foucs(String reportId, String userID) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("reportId", reportId);
		m.put("userId", userID);
		// The delete runs before adminId and adminTime are added, so deleteFoucs receives only
		// reportId and userId.
		this.getDAO().delete("AnalysisMapper.deleteFoucs", m);
		m.put("adminId", userID);
		m.put("adminTime", DateUtil.getToday("yyyy-MM-dd HH:mm:ss"));
		this.getDAO().insert("AnalysisMapper.insertFoucs", m);
		return "0";
	}

	/**
	 * Unfollowing is the same delete as in foucs, with no insert afterwards.
	 */
	public String nofoucs(String reportId, String userID) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("reportId", reportId);
		m.put("userId", userID);
		this.getDAO().delete("AnalysisMapper.deleteFoucs", m);
		return "0";
	}

	/**
	 * Removes a report in two steps: the delRep update on the report and then deleteNavi on the
	 * navigation rows, both keyed by the report id alone.
	 */
	public String delRep(String reportId) {
		this.getDAO().update("AnalysisMapper.delRep", reportId);
		this.getDAO().delete("NaviMapper.deleteNavi", reportId);
		return "0";
	}

	public ReportInfoBean getReportById(String reportId) {
		return this.getDAO().selectOne("AnalysisMapper.getReportById", reportId);
	}
	
	public List<ReportLabelBean> getLabelById(String reportId) {
		return this.getDAO().selectList("AnalysisMapper.getLabelById", reportId);
	}

	/**
	 * Counts one visit: it makes sure an outliner row exists, increments its visit number, then
	 * writes a log row into a per-month table.
	 */
	public String recordVisit(String reportId, String userId, HttpServletRequest request) {
		Integer count = this.getDAO().selectOne("AnalysisMapper.outlinerCount", reportId);
		if(count==0){
			this.getDAO().insert("AnalysisMapper.insertOutliner",reportId);
		}
		this.getDAO().update("AnalysisMapper.updateVisitNum", reportId);
		// The first six characters of yyyyMMdd are the year and month, so each month's visits go
		// to their own table, named through tableDate.
		String tableDate = DateUtil.getToday("yyyyMMdd").substring(0,6);
		String currentTime = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");
		List<String> tableNameList = this.getDAO()
				.selectList("AnalysisMapper.queryTableNameDate", tableDate);
		// The monthly table is created on the first visit in a month, when queryTableNameDate
		// finds no table for tableDate.
		if(tableNameList.isEmpty()){
			this.getDAO().update("AnalysisMapper.createVisitTable", tableDate);
		}
		Map<String, String> m = new HashMap<String, String>();
		m.put("tableDate", tableDate);
		m.put("userId", userId);
		m.put("reportId", reportId);
		m.put("currentTime", currentTime);
		// The x-forwarded-for header is preferred, and the socket's remote address is used only
		// when that header is missing.
		String ipAddress = request.getHeader("x-forwarded-for"); 
		if(ipAddress == null) {  
			ipAddress = request.getRemoteAddr();   
		}  
		m.put("ipAddress", ipAddress);
		String browserInfo = request.getHeader("User-agent");
		m.put("browserInfo", browserInfo);
		m.put("logId", UniqueCodeUtil.getLogId());
		// The generated insert SQL and the parameter map are both logged before the insert runs.
		logger.info(SqlHelper.getNamespaceSql(this.getDAO(), "AnalysisMapper.insertLog", m));
		logger.info("recordVisit:"+m);
		this.getDAO().insert("AnalysisMapper.insertLog", m);
		return "1";
	}

	/**
	 * Only a job array without "A" but with "B" adds job=jobB; holders of "A" or "C", or neither,
	 * are queried with no job key.
	 */
	public List<UserBean> getUserInfo(String userName,
			UserSessionBean userSessBean,String user,String sex,String createId) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("userName", userName);
		m.put("companyId", userSessBean.getCompanyId());
		m.put("user", user);
		m.put("sex", sex);
		m.put("createId", createId);
		m.put("userId", userSessBean.getUserID());
		String[] jobIdArray = userSessBean.getJobIdArray();
		List<String> jobIdList = Arrays.asList(jobIdArray);
		if(!jobIdList.contains("A")){
			if(jobIdList.contains("B")){
				m.put("job", "jobB");
			}
		}
		return this.getDAO().selectList("AnalysisMapper.getUserInfo",m);
	}
	
	/**
	 * "A" wins over the others and adds no job key; otherwise "B" maps to jobB and "C" to jobC.
	 */
	public List<UserBean> getUserInfo2(String userName,
			UserSessionBean userSessBean,String user,String sex,String createId) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("userName", userName);
		m.put("companyId", userSessBean.getCompanyId());
		m.put("user", user);
		m.put("sex", sex);
		m.put("createId", createId);
		m.put("userId", userSessBean.getUserID());
		String[] jobIdArray = userSessBean.getJobIdArray();
		List<String> jobIdList = Arrays.asList(jobIdArray);
		if(jobIdList.contains("A")){
		}else if(jobIdList.contains("B")){
			m.put("job", "jobB");
		}else if(jobIdList.contains("C")){
			m.put("job", "jobC");
		}
		return this.getDAO().selectList("AnalysisMapper.getUserInfo2",m);
	}
	
	/**
	 * The job mapping matches getUserInfo2; only the mapped statement differs.
	 */
	public List<UserBean> getUserInfo3(String userName,
			UserSessionBean userSessBean,String user,String sex,String createId) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("userName", userName);
		m.put("companyId", userSessBean.getCompanyId());
		m.put("user", user);
		m.put("sex", sex);
		m.put("createId", createId);
		m.put("userId", userSessBean.getUserID());
		String[] jobIdArray = userSessBean.getJobIdArray();
		List<String> jobIdList = Arrays.asList(jobIdArray);
		if(jobIdList.contains("A")){
		}else if(jobIdList.contains("B")){
			m.put("job", "jobB");
		}else if(jobIdList.contains("C")){
			m.put("job", "jobC");
		}
		return this.getDAO().selectList("AnalysisMapper.getUserInfo3",m);
	}
	
	public List<UserBean> shareUserInfo(String reportId, String type) {
		
		// "sys" becomes share type "1" and "app" becomes "2"; any other value is passed to the
		// query unchanged.
		if("sys".equals(type)){
			type = "1";
		}else if ("app".equals(type)){
			type = "2";
		}
		Map<String, String> m = new HashMap<String, String>();
		m.put("type", type);
		m.put("reportId", reportId);
		return this.getDAO().selectList("AnalysisMapper.shareUserInfo",m);
	}

	/**
	 * ways lists share channels, for example "sys,app", and users is a JSON object keyed by the
	 * same names, for example {"sys":[...],"app":[]}.
	 */
	public String share(String reportId, String ways, String users, String userID) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("reportId", reportId);
		m.put("adminId", userID);
		m.put("adminTime", DateUtil.getToday("yyyy-MM-dd HH:mm:ss"));
		String[] wayArr = ways.split(",");
		JSONObject obj = JSONObject.parseObject(users);
		String way = "";
		Object userArr = null;
		for (int i = 0; i < wayArr.length; i++) {
			 way = wayArr[i];
			 // The user list is read under the channel's original name before that name is turned
			 // into its numeric code.
			 userArr = obj.get(way);
			 if("sys".equals(way)){
				 way = "1";
			 }else if ("app".equals(way)){
				 way = "2";
			 }
			 m.put("shareType", way);
			 m.put("userIds", userArr);
			 // Existing shares for this report and channel are deleted first; new rows are
			 // inserted only when the channel's user list is not the empty array "[]", so an empty
			 // list just clears the channel.
			 this.getDAO().delete("AnalysisMapper.deleteShare", m);
			 if(!"[]".equals(userArr.toString())){
				 this.getDAO().insert("AnalysisMapper.share", m);
			 }
		}
		return "0";
	}

	/**
	 * Pins the same ordered report set onto the home page of several users, then refreshes the
	 * matching share rows.
	 */
	public String setHomeUsers(String reportIds, String userIds, String userId) {
		Map<String, Object> m = new HashMap<String, Object>();
		String[] userArr = userIds.split(",");
		m.put("adminId", userId);
		m.put("userArr", StringTools.arryToStr(userArr));
		this.getDAO().delete("AnalysisMapper.deleteHomeUsers", m);
		String[] arr = reportIds.split(",");
		JSONArray rowList = new JSONArray();
		JSONObject row = null;
		// Builds the cross product of users and reports: users "u1,u2" with reports "r1,r2" give
		// four rows, with index 0 and 1 for each user.
		for(int j=0;j<userArr.length;j++){
			 for (int i = 0; i < arr.length; i++) {
				 row = new JSONObject();
				 row.put("reportId", arr[i]);
				 row.put("index", i);
				 row.put("userId", userArr[j]);
				 rowList.add(row);
			}
		}
		m.put("reportIds", rowList);
		m.put("adminTime", DateUtil.getToday("yyyy-MM-dd HH:mm:ss"));
		this.getDAO().insert("AnalysisMapper.insertHomeUsers", m);
		
		// The map still holds userArr, reportIds and adminTime, so the share delete and insert see
		// those keys next to reportArr.
		m.put("reportArr", StringTools.arryToStr(arr));
		this.getDAO().delete("AnalysisMapper.deleteHomeShareUsers",m);
		this.getDAO().insert("AnalysisMapper.insertHomeShareUsers",m);
		return "0";
	}

	/**
	 * Uses the same outliner check as recordVisit, so the saveImg update always has a row to
	 * change.
	 */
	public void saveImg(String reportId,String thumbURL) {
		Integer count = this.getDAO().selectOne("AnalysisMapper.outlinerCount", reportId);
		if(count==0){
			this.getDAO().insert("AnalysisMapper.insertOutliner",reportId);
		}
		Map<String, String> m = new HashMap<String, String>();
		m.put("reportId", reportId);
		m.put("thumbURL", thumbURL);
		this.getDAO().update("AnalysisMapper.saveImg", m);
	}

	/**
	 * Holders of "A" skip the check; everyone else may visit only if the canVisit query returns
	 * their own user id.
	 */
	public boolean canVisit(String reportId, String userID, String[] jobIds) {
		List<String> jobIdList = Arrays.asList(jobIds);
		if(jobIdList.contains("A")){
		}else{
			Map m = new HashMap();
			m.put("reportId", reportId);
			m.put("userId", userID);
			List<String> userList = this.getDAO().selectList("AnalysisMapper.canVisit",m);
			if(!userList.contains(userID)){
				return false;
			}
		}
		return true;
	}

	/**
	 * Holders of "A" may always edit; anyone else must match the creator id that canEdit returns
	 * for the report.
	 */
	public boolean canEdit(String reportId, String userID, String[] jobIdArray) {
		List<String> jobIdList = Arrays.asList(jobIdArray);
		if(jobIdList.contains("A")){
		}else{
			String createId = this.getDAO().selectOne("AnalysisMapper.canEdit",reportId);
			if(!userID.equals(createId)){
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the open-service row for the company, or whatever selectOne gives when nothing
	 * matches.
	 */
	public OpenServiceBean canCopy(String companyId) {
		return this.getDAO().selectOne("AnalysisMapper.canCopy",companyId);
	}

	/**
	 * Returns the navigation configuration rows for the company id.
	 */
	public List<NaviConfigBean> searchNavi(String companyId) {
		return this.getDAO().selectList("AnalysisMapper.searchNavi",companyId);
	}
}
