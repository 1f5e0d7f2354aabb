/*
 * Reads a user's profile, department, jobs and IP restriction through the mapper DAO, updates the
 * user name, and manages head pictures. A head picture takes two calls: saveImage stores an
 * uploaded image under a random name in the avatar folder below the web root, then cropImage cuts
 * a box from that file, writes it as a new PNG and records its relative path for the user.
 * getDownLoadPic turns a stored name into a displayable path, falling back to a default image.
 */
package org.bi.platform.service.sysmanage.module;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.awt.image.RasterFormatException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.bi.platform.bean.UserBean;
import org.bi.util.UniqueCodeUtil;
import org.bi.webbace.util.mybatis.BaseModule;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.util.WebUtils;

/**
 * 用户信息展示与维护：基本信息、部门、岗位、IP 限制、头像上传与裁剪
 */
@Service
public class UserModule extends BaseModule {

	/** 头像目录（相对 web 根目录，由应用直接提供访问） */
	@Value("${user.headPic.folder}")
	private String picFolder;

	/**
	 * 用户信息查询（单个用户，不存在时给出空对象）
	 */
	public UserBean queryUserInfoList(String userId) {
		UserBean userBean = this.getDAO().selectOne("UserMapper.queryUserInfo", userId);
		return userBean == null ? new UserBean() : userBean;
	}

	/**
	 * 企业用户的部门名称
	 */
	public String queryUserDepName(String userId) {
		return this.getDAO().selectOne("UserMapper.queryUserDepName", userId);
	}

	/**
	 * 用户的岗位列表（jobId、jobName）
	 */
	public List<Map<String, Object>> queryUserJobList(String userId) {
		return this.getDAO().selectList("UserMapper.queryUserJobList", userId);
	}

	/**
	 * 账户安全页所需的用户信息（企业标识、岗位）
	 */
	public UserBean checkUserInfo(String userId) {
		return queryUserInfoList(userId);
	}

	/**
	 * 是否设置了 IP 访问限制：ipFlag（Boolean），设置时另有 ipAddress、adminTime
	 */
	public JSONObject findIpAddress(String userId) {
		Map<String, Object> row = this.getDAO().selectOne("UserMapper.findIpAddress", userId);
		JSONObject json = new JSONObject();
		if (row != null) {
			json.putAll(row);
		}
		// Put after putAll so a column named ipFlag in the row cannot override it; true exactly
		// when the query returned a row.
		json.put("ipFlag", Boolean.valueOf(row != null));
		return json;
	}

	/**
	 * 上传用户头像：保存到头像目录，返回 serverFilePath（目录）与 fileName（保存的文件名）
	 */
	public JSONObject saveImage(HttpServletRequest request) {
		JSONObject json = new JSONObject();
		json.put("flag", "fail");
		try {
			MultipartHttpServletRequest multiRequest = WebUtils.getNativeRequest(request, MultipartHttpServletRequest.class);
			Iterator<MultipartFile> files = multiRequest.getFileMap().values().iterator();
			// Only the first file in the request is used.
			MultipartFile file = files.hasNext() ? files.next() : null;
			if (file == null || file.isEmpty()) {
				json.put("msg", "没有上传的文件");
				return json;
			}
			byte[] bytes = file.getBytes();
			// The content is checked, not the name: ImageIO.read gives null when no installed
			// reader recognizes the bytes.
			if (ImageIO.read(new ByteArrayInputStream(bytes)) == null) {
				json.put("msg", "只能上传图片");
				return json;
			}
			String name = file.getOriginalFilename() == null ? "" : file.getOriginalFilename();
			// Example: Me.JPG keeps .jpg, while a.webp or a name without extension gets .png.
			String suffix = name.matches("(?i).*\\.(png|jpe?g|gif|bmp)$") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".png";
			// The client's name is never used for storage, so uploads cannot collide or land in
			// other directories.
			String fileName = UniqueCodeUtil.getRandomUUID() + suffix;
			File dir = picDir(request);
			dir.mkdirs();
			file.transferTo(new File(dir, fileName).getAbsoluteFile());
			json.put("flag", "succeed");
			json.put("serverFilePath", picFolder);
			json.put("fileName", fileName);
		} catch (IOException e) {
			logger.error(e);
			json.put("msg", "头像保存失败");
		}
		return json;
	}

	/**
	 * 上传的头像地址 picPath（相对 InitParamUtil.WEB_PATH）；文件只在头像目录中查找，找不到时给出缺省图片
	 */
	public JSONObject getDownLoadPic(HttpServletRequest request, String serverFilePath, String fileName) {
		JSONObject json = new JSONObject();
		// getName drops directory parts, e.g. ../../x.png becomes x.png, keeping the lookup inside
		// the avatar folder.
		String name = fileName == null ? "" : new File(fileName).getName();
		if (name.length() > 0 && new File(picDir(request), name).isFile()) {
			json.put("picPath", picFolder + "/" + name);
		} else {
			json.put("picPath", "resources/platform/myhome/img/default.png");
		}
		return json;
	}

	/**
	 * 更新用户基本信息（用户名）
	 */
	public boolean updateUserInfo(UserBean userBean) {
		return this.getDAO().update("UserMapper.updateUserInfo", userBean) > 0;
	}

	/**
	 * 按请求中的裁剪框 x、y、w、h（像素）裁剪已上传的头像 fileName，另存为 PNG 并记为用户头像；裁剪框超出图片或宽高为 0 时为 false
	 */
	public boolean cropImage(HttpServletRequest request, String userId) {
		String fileName = request.getParameter("fileName");
		if (fileName == null || fileName.length() == 0) {
			return false;
		}
		try {
			File dir = picDir(request);
			// Only the last name segment is used, as in getDownLoadPic; a file ImageIO cannot
			// decode gives null.
			BufferedImage image = ImageIO.read(new File(dir, new File(fileName).getName()));
			if (image == null) {
				return false;
			}
			int x = toInt(request.getParameter("x"), 0);
			int y = toInt(request.getParameter("y"), 0);
			int w = toInt(request.getParameter("w"), 0);
			int h = toInt(request.getParameter("h"), 0);
			// The timestamp makes every crop a new file, so neither the uploaded source nor an
			// earlier head picture is overwritten.
			String headName = "head_" + userId + "_" + System.currentTimeMillis() + ".png";
			// A box leaving the image, e.g. x 50 and w 100 on a 120-pixel-wide image, throws
			// RasterFormatException, which the catch turns into false.
			if (!ImageIO.write(image.getSubimage(x, y, w, h), "png", new File(dir, headName))) {
				return false;
			}
			Map<String, String> m = new HashMap<String, String>();
			m.put("userId", userId);
			m.put("headPic", picFolder + "/" + headName);
			// Also false when no row was updated, although the PNG has already been written.
			return this.getDAO().update("UserMapper.updateHeadPic", m) > 0;
		} catch (IOException | RasterFormatException e) {
			logger.error(e);
			return false;
		}
	}

	/** 头像目录的磁盘位置（web 根目录下） */
	private File picDir(HttpServletRequest request) {
		// Resolved under the deployed web root, so picFolder must be relative to it.
		return new File(request.getServletContext().getRealPath("/"), picFolder);
	}

	/** 裁剪框数值（可带小数），无效时取缺省值 */
	private static int toInt(String value, int def) {
		try {
			// Rounds to the nearest pixel, e.g. 12.6 gives 13; null throws NullPointerException
			// and text throws NumberFormatException, both caught.
			return (int) Math.round(Double.parseDouble(value));
		} catch (RuntimeException e) {
			return def;
		}
	}
}
