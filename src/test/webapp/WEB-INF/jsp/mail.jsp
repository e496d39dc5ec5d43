<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Send a mail</title></head>
<body>
<h1>Send a mail</h1>
<form method="post" action="mail.html">
  <p>From <input name="from" value="${mail.from}"></p>
  <p>To <input name="to" value="${mail.to}"></p>
  <p>Subject <input name="subject" value="${mail.subject}"></p>
  <p><textarea name="text" rows="8" cols="60">${mail.text}</textarea></p>
  <p><input type="submit" value="Send"></p>
</form>
</body>
</html>
