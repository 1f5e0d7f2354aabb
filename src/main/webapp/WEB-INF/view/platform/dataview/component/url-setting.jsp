<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>链接设置</title></head>
<body>
<h2>链接设置</h2>
<table>
    <tr><th>urlNavNum</th><td id="urlNavNum"><c:out value="${urlNavNum}"/></td></tr>
    <tr><th>urlInfoNum</th><td id="urlInfoNum"><c:out value="${urlInfoNum}"/></td></tr>
</table>
</body>
</html>
