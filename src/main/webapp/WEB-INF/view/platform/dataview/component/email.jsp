<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>发送邮件</title></head>
<body>
<h2>发送邮件</h2>
<table>
    <tr><th>reportId</th><td id="reportId"><c:out value="${reportId}"/></td></tr>
    <tr><th>title</th><td id="title"><c:out value="${title}"/></td></tr>
    <tr><th>desc</th><td id="desc"><c:out value="${desc}"/></td></tr>
</table>
<c:if test="${not empty img}"><img id="img" src="<c:out value="${img}"/>" alt="报表图片"></c:if>
</body>
</html>
