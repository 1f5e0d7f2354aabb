<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>全局筛选</title></head>
<body>
<h2>全局筛选</h2>
<table>
    <tr><th>type</th><td id="type"><c:out value="${type}"/></td></tr>
</table>
</body>
</html>
