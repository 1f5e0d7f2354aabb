/*
 * Looks up the navigation entries of one level by running the NaviMapper.searchLevel statement
 * through the DAO inherited from BaseModule, with the level and an optional parent id passed in
 * one parameter map.
 */
package org.bi.platform.service.resmanage.module;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bi.platform.service.resmanage.bean.NaviConfigBean;
import org.bi.webbace.util.mybatis.BaseModule;
import org.springframework.stereotype.Service;

/**
 * 导航配置
 */
@Service
public class NaviMoudle extends BaseModule {

	/**
	 * 查询导航数据：某一层级的导航，给出上级导航时只取其下级
	 * @param level 导航层级
	 * @param parentNaviId 上级导航编号，可为空
	 */
	public List<NaviConfigBean> searchLevel(String level, String parentNaviId) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("level", level);
		// A null parentNaviId is still put into the map, so the statement decides how a missing
		// parent is treated.
		m.put("parentNaviId", parentNaviId);
		return this.getDAO().selectList("NaviMapper.searchLevel", m);
	}
}
