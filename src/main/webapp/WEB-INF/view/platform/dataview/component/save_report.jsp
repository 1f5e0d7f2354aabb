<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>保存报表</title></head>
<body>
<h2>保存报表</h2>
<table>
    <tr><th>isNavyShow</th><td id="isNavyShow"><c:out value="${isNavyShow}"/></td></tr>
</table>
<ul id="list">
<c:forEach items="${list}" var="label">    <li id="label-${label.labelId}"><c:out value="${label.labelName}"/></li>
</c:forEach></ul>
</body>
</html>
