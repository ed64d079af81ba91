<?xml version="1.0" encoding="UTF-8"?>
<!-- The app availability service's answer: status 1 NORMAL, 2 UPDATES_BLOCKED, 3 COMPLETELY_BLOCKED -->
<response><result code="OK"/><status>1</status></response>
