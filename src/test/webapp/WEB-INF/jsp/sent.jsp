<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Mail queued</title></head>
<body>
<h1>Mail queued</h1>
<p>Reference: <span id="reference">${reference}</span></p>
<p><a href="mail.html">Send another</a></p>
</body>
</html>
