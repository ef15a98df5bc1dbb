/*
 * The rows of a grid server of the console (a GridServer subclass that DWR exports, see
 * dwr-<group>.xml), shown in a table: fillGrid(server, tableId, cells, done) asks the server for
 * its rows (getRowsJSON) and puts one table row per grid row into the table's body, one cell per
 * function of cells (each gets the row's JSON and returns the cell's HTML; the grid servers'
 * rows hold their texts HTML-escaped). The element tableId + "Count" gets the number of rows,
 * done (if given) the whole answer. A failure of the call shows in the element "gridError".
 */
function fillGrid(server, tableId, cells, done) {
  server.getRowsJSON(0, 100000, 1, function (text) {
    var answer = JSON.parse(text);
    var body = document.getElementById(tableId).tBodies[0];
    body.innerHTML = "";
    (answer.rows || []).forEach(function (entry) {
      var row = entry[1];
      row.index = entry[0];
      var tr = body.insertRow(-1);
      tr.id = tableId + "-" + row.id;
      cells.forEach(function (cell) {
        tr.insertCell(-1).innerHTML = cell(row);
      });
    });
    var count = document.getElementById(tableId + "Count");
    if (count) {
      count.innerHTML = answer.rowCount;
    }
    if (done) {
      done(answer);
    }
  });
}

/* a check box named name (a form field) for the row */
function rowCheckbox(name, row) {
  return '<input type="checkbox" name="' + name + '" value="' + row.id + '"/>';
}

dwr.engine.setErrorHandler(function (message) {
  var error = document.getElementById("gridError");
  if (error) {
    error.innerHTML = message;
    error.style.display = "block";
  }
});
