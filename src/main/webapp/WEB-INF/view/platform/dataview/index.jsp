<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>报表设计</title></head>
<body>
<h2>报表设计</h2>
<table>
    <tr><th>dataId</th><td id="dataId"><c:out value="${dataId}"/></td></tr>
    <tr><th>dataName</th><td id="dataName"><c:out value="${dataName}"/></td></tr>
    <tr><th>dataType</th><td id="dataType"><c:out value="${dataType}"/></td></tr>
    <tr><th>tplId</th><td id="tplId"><c:out value="${tplId}"/></td></tr>
    <tr><th>reportId</th><td id="reportId"><c:out value="${reportId}"/></td></tr>
    <tr><th>chartId</th><td id="chartId"><c:out value="${chartId}"/></td></tr>
    <tr><th>waterFlag</th><td id="waterFlag"><c:out value="${waterFlag}"/></td></tr>
    <tr><th>openEmailFlag</th><td id="openEmailFlag"><c:out value="${openEmailFlag}"/></td></tr>
</table>
</body>
</html>
