{"state": "${state}"}
