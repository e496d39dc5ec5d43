<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<html>
<head><title>Send a mail</title></head>
<body>
<h1>Send a mail</h1>
<form method="post" action="mail.html">
  <p>From <input name="from" value="${mail.from}">
    <spring:bind path="mail.from">${status.errorMessage}</spring:bind></p>
  <p>To <input name="to" value="${mail.to}">
    <spring:bind path="mail.to">${status.errorMessage}</spring:bind></p>
  <p>Subject <input name="subject" value="${mail.subject}"></p>
  <p><textarea name="text" rows="8" cols="60">${mail.text}</textarea></p>
  <p><input type="submit" value="Send"></p>
</form>
</body>
</html>
