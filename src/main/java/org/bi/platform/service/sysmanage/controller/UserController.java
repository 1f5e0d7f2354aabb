/*
 * Serves the logged-in user's profile, security and account pages, and handles avatar upload,
 * avatar retrieval and profile saving. Each handler that needs the user takes the user ID from the
 * session bean via SessionInfoUtil and hands all data work to the injected UserModule. Page
 * handlers return a ModelAndView with a view name and attributes, while the upload and picture
 * handlers write straight to the response. Saving runs in one transaction, so a failed avatar crop
 * undoes the profile update.
 */
package org.bi.platform.service.sysmanage.controller;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.platform.bean.UserBean;
import org.bi.platform.service.sysmanage.module.UserModule;
import org.bi.util.StringTools;
import org.bi.webbace.bean.UserSessionBean;
import org.bi.webbace.util.InitParamUtil;
import org.bi.webbace.util.SessionInfoUtil;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/platform/sysmanage/user")
/**
 * 用户信息展示与维护模块管理
 */
public class UserController  extends ModelAndView {
	/**
	 * Used by the upload and picture handlers to log write and redirect failures instead of
	 * propagating them.
	 */
	private Logger logger = LogManager.getLogger(this.getClass());
	
    /**
     * Injected by Spring; every query, update and image operation in this controller goes through
     * it.
     */
    @Autowired
    private UserModule userModule;
   
    /**
     * 用户信息查询
     * @param session
     * @param reponse
     * @return
     */
    @RequestMapping(value="/info/{funcId}")
    public ModelAndView getUserInfo(HttpSession session, HttpServletResponse reponse){
    	ModelAndView mv = new ModelAndView();
    	
    	String userId = SessionInfoUtil.getUserSessBean(session).getUserID();
    	UserBean userBean = userModule.queryUserInfoList(userId);
    	// Only company users, with flag "1", get the department name set on the bean and a
    	// userJobList attribute; other users' views receive no job list at all.
    	if("1".equals(userBean.getCompanyFlag())){
    		String depName = userModule.queryUserDepName(userId);
    		userBean.setDepName(depName);
    		mv.addObject("userJobList", userModule.queryUserJobList(userId));
    	}
		mv.addObject("userBean", userBean);
		mv.setViewName("view/platform/sysmanage/user/user-info");
		
		return mv;
	}
    
    /**
     * 个人账户安全性
     * @param session
     * @return
     */
    @RequestMapping(value="/safety/{funcId}")
    public ModelAndView companyPersonsafety(HttpSession session){
    	ModelAndView mv=new ModelAndView();
    	mv.setViewName("view/platform/sysmanage/user/user-safety");
    	
    	UserSessionBean userSessBean = SessionInfoUtil.getUserSessBean(session);
    	String mobileNum = userSessBean.getMobileNum();
    	String email = userSessBean.getEmail();
    	// 手机进行脱敏
    	mobileNum = StringTools.fuzzyMobileNO(mobileNum);
    	mv.addObject("mobileNum", mobileNum);
    	// Each flag is true only when the masking call returned a non-null value, and it tells the
    	// view whether to show that item.
    	mv.addObject("mobileNumFlag", mobileNum != null);
    	// 邮箱进行脱敏
    	email = StringTools.fuzzyEmail(email);
    	mv.addObject("email", email);
    	mv.addObject("emailFlag", email != null);
    	//企业用户且岗位为A时才有修改转账权限
    	UserBean userBean = userModule.checkUserInfo(userSessBean.getUserID());
    	// Both tests compare whole strings, so job IDs such as "A,B" give false; only exactly "A"
    	// with company flag "1" grants the transfer-permission flag.
    	if("1".equals(userBean.getCompanyFlag())&&"A".equals(userBean.getJobIds())){
    		mv.addObject("transAuthFlag",true);
    	}else{
    		mv.addObject("transAuthFlag",false);
    	}
    	//查询是否已经设置ip查询权限
    	JSONObject ipInfo = userModule.findIpAddress(userSessBean.getUserID());
    	// findIpAddress must put a Boolean under "ipFlag", since the cast unboxes it; when true,
    	// the whole result object goes to the view as ipAddress.
    	if((Boolean)ipInfo.get("ipFlag")){
    		mv.addObject("ipFlag",true);
    		mv.addObject("ipAddress",ipInfo);
    	}else{
    		mv.addObject("ipFlag",false);
    	}
		return mv;
	}
    
    /**
     * 账户信息页面
     * @return
     */ 
    @RequestMapping(value="/account/{funcId}")
    public ModelAndView account(){
		return new ModelAndView("view/platform/sysmanage/user/account-info");
	}
    /**
     * 账户信息展示
     * @return
     */
    @RequestMapping(value="/accountSa/{funcId}")
    public ModelAndView accountInfo(){
		return new ModelAndView("view/platform/sysmanage/user/account-sa");
	}
    /**
     * 上传用户头像
     * ajax调用
     * @param request
     * @param response
     */
    @RequestMapping(value="/upload-file/{funcId}")
    public void uploadFile(HttpServletRequest request, HttpServletResponse response){
    	CommonsMultipartResolver commonsMultipartResolver = new CommonsMultipartResolver(request.getSession().getServletContext());
    	// For a non-multipart request nothing is saved and no body is written.
    	if(commonsMultipartResolver.isMultipart(request)){
    		JSONObject jsonObject = userModule.saveImage(request);
    		try {
				// The module's result is sent as JSON text; a write failure is only logged.
				response.getWriter().write(jsonObject.toJSONString());
			} catch (Exception e) {
				logger.error("error:", e);
			}
    	}
    }
    
    /**
     * 获取上传的头像图片并重定向到其地址
     * @param request
     * @param response
     */
    @RequestMapping(value="/get-upload-pic/{funcId}")
    public void getUploadPic(HttpServletRequest request, HttpServletResponse response){
    	String serverFilePath = request.getParameter("serverFilePath");
    	String fileName = request.getParameter("fileName");
    	JSONObject jsonObject = userModule.getDownLoadPic(request, serverFilePath, fileName);
    	try {
			// The redirect target is WEB_PATH followed by the picPath that the module returned.
			response.sendRedirect(InitParamUtil.WEB_PATH + jsonObject.getString("picPath"));
		} catch (Exception e) {
			logger.error("error:", e);
		}
    }
    
    /**
     * 保存用户修改信息
     * @param request
     * @param response
     * @param userBean
     * @param operType
     * @return
     * @throws IOException
     */
    @RequestMapping(value="/save-user-info/{funcId}", method=RequestMethod.POST)
    @Transactional(rollbackFor=Exception.class)
    @ResponseBody
    public JSONObject saveUserInfo(HttpServletRequest request, HttpServletResponse response, UserBean userBean,
    		String operType) throws IOException {
    	HttpSession session = request.getSession(); 
    	JSONObject json = new JSONObject();
    	UserSessionBean userSessionBean = SessionInfoUtil.getUserSessBean(session);
    	
    	// The ID comes from the session, not from the bound form, so the update always targets the
    	// logged-in user.
    	userBean.setUserID(userSessionBean.getUserID());
    	//标签字符过滤
    	userBean.setUserName(userBean.getUserName().replaceAll(">", "&gt;"));
    	userBean.setUserName(userBean.getUserName().replaceAll("<", "&lt;"));
    	userBean.setUserName(userBean.getUserName().replaceAll("alert", ""));
    	// 更新用户基本信息
    	boolean saveFlag = false;
    	// saveFlag becomes true only when the update succeeds and, for operType "1", the avatar
    	// crop succeeds as well.
    	if(userModule.updateUserInfo(userBean)){
    		// operType为1时同时裁剪保存头像
    		if("1".equals(operType)){
    			// When the crop fails, the transaction is marked rollback-only, so the update that
    			// has already run is undone when the method returns.
    			if(userModule.cropImage(request, userBean.getUserID())){
    				saveFlag = true;
    			}else{
    				// 头像保存失败时用户信息也不保存
    				TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
    			}
    		}else{
    			saveFlag = true;
    		}
    	}
    	
    	if(saveFlag){
    		userSessionBean.setUserName(userBean.getUserName());
    		// Only after a successful save is the cached session name updated and the change time
    		// recorded in the session, so later pages show the new name.
    		session.setAttribute("__changed__", System.currentTimeMillis());
    	}
    	// The body is {"flag":"succeed"} or {"flag":"fail"}, with no further detail.
    	json.put("flag", saveFlag?"succeed":"fail");
    	
    	return json;
    }
}
