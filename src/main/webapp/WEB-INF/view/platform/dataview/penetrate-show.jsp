<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>报表穿透</title></head>
<body>
<h2>报表穿透</h2>
<table>
    <tr><th>previewKey</th><td id="previewKey"><c:out value="${previewKey}"/></td></tr>
    <tr><th>reportId</th><td id="reportId"><c:out value="${reportId}"/></td></tr>
    <tr><th>copyFlag</th><td id="copyFlag"><c:out value="${copyFlag}"/></td></tr>
    <tr><th>waterFlag</th><td id="waterFlag"><c:out value="${waterFlag}"/></td></tr>
    <tr><th>smsCaptcha</th><td id="smsCaptcha"><c:out value="${smsCaptcha}"/></td></tr>
    <tr><th>openEmailFlag</th><td id="openEmailFlag"><c:out value="${openEmailFlag}"/></td></tr>
    <tr><th>mobileNum</th><td id="mobileNum"><c:out value="${mobileNum}"/></td></tr>
</table>
</body>
</html>
