<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Error</title></head>
<body>
<h1>Error</h1>
<p>${message}</p>
<p>${exception}</p>
<p><a href="mail.html">Back to the form</a></p>
</body>
</html>
