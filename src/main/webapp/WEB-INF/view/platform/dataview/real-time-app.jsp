<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>实时应用</title></head>
<body>
<h2>实时应用</h2>
<table>
    <tr><th>reportId</th><td id="reportId"><c:out value="${reportId}"/></td></tr>
    <tr><th>appType</th><td id="appType"><c:out value="${appType}"/></td></tr>
    <tr><th>isView</th><td id="isView"><c:out value="${isView}"/></td></tr>
    <tr><th>copyFlag</th><td id="copyFlag"><c:out value="${copyFlag}"/></td></tr>
    <tr><th>waterFlag</th><td id="waterFlag"><c:out value="${waterFlag}"/></td></tr>
    <tr><th>smsCaptcha</th><td id="smsCaptcha"><c:out value="${smsCaptcha}"/></td></tr>
    <tr><th>openEmailFlag</th><td id="openEmailFlag"><c:out value="${openEmailFlag}"/></td></tr>
</table>
</body>
</html>
