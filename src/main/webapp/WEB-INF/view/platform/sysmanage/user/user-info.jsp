<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>用户信息</title></head>
<body>
<h2>用户信息</h2>
<table>
    <tr><th>用户编号</th><td id="userID"><c:out value="${userBean.userID}"/></td></tr>
    <tr><th>用户名</th><td id="userName"><c:out value="${userBean.userName}"/></td></tr>
    <tr><th>企业用户</th><td id="companyFlag"><c:out value="${userBean.companyFlag}"/></td></tr>
    <tr><th>岗位编号</th><td id="jobIds"><c:out value="${userBean.jobIds}"/></td></tr>
    <c:if test="${userBean.companyFlag == '1'}">
    <tr><th>部门</th><td id="depName"><c:out value="${userBean.depName}"/></td></tr>
    <tr><th>岗位</th><td id="userJobList"><c:forEach items="${userJobList}" var="job"><span class="job"><c:out value="${job.jobId}"/> <c:out value="${job.jobName}"/></span> </c:forEach></td></tr>
    </c:if>
</table>
<c:set var="base" value="${pageContext.request.contextPath}/platform/sysmanage/user"/>
<h3>上传头像</h3>
<form action="${base}/upload-file/1" method="post" enctype="multipart/form-data">
    <input type="file" name="file"> <button type="submit">上传</button>
</form>
<h3>修改信息</h3>
<form action="${base}/save-user-info/1" method="post">
    用户名 <input name="userName" value="<c:out value="${userBean.userName}"/>"><br>
    裁剪头像 <input type="checkbox" name="operType" value="1">
    文件名 <input name="fileName"> x <input name="x" size="4"> y <input name="y" size="4">
    w <input name="w" size="4"> h <input name="h" size="4"><br>
    <button type="submit">保存</button>
</form>
</body>
</html>
