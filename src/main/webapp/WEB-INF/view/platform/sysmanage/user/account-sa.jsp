<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>账户信息展示</title></head>
<body>
<h2>账户信息展示</h2>
<c:set var="base" value="${pageContext.request.contextPath}/platform/sysmanage/user"/>
<ul>
    <li><a href="${base}/info/1">用户信息</a></li>
    <li><a href="${base}/safety/1">账户安全</a></li>
</ul>
</body>
</html>
