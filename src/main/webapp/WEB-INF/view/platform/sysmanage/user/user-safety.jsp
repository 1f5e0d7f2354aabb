<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>账户安全</title></head>
<body>
<h2>账户安全</h2>
<table>
    <tr><th>手机号</th><td id="mobileNum"><c:choose><c:when test="${mobileNumFlag}"><c:out value="${mobileNum}"/></c:when><c:otherwise>未绑定</c:otherwise></c:choose></td></tr>
    <tr><th>邮箱</th><td id="email"><c:choose><c:when test="${emailFlag}"><c:out value="${email}"/></c:when><c:otherwise>未绑定</c:otherwise></c:choose></td></tr>
    <tr><th>修改转账权限</th><td id="transAuthFlag"><c:out value="${transAuthFlag}"/></td></tr>
    <tr><th>IP 访问限制</th><td id="ipFlag"><c:out value="${ipFlag}"/></td></tr>
    <c:if test="${ipFlag}">
    <tr><th>允许的 IP</th><td id="ipAddress"><c:out value="${ipAddress.ipAddress}"/></td></tr>
    <tr><th>设置时间</th><td id="ipAdminTime"><c:out value="${ipAddress.adminTime}"/></td></tr>
    </c:if>
</table>
</body>
</html>
